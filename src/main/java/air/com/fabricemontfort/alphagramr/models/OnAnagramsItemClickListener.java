/*
 * Callback the Word list adapters call with the Word of a tapped row.
 */
package air.com.fabricemontfort.alphagramr.models;

public interface OnAnagramsItemClickListener {
    void onItemClick(final Word word);
}
