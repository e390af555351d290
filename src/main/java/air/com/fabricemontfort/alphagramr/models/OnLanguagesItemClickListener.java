/*
 * Callback LanguagesAdapter calls with the Language of a tapped row.
 */
package air.com.fabricemontfort.alphagramr.models;

public interface OnLanguagesItemClickListener {
    void onItemClick(Language language);
}
