package air.com.fabricemontfort.alphagramr.models;

import java.util.Arrays;
import java.util.Locale;

public class AppLanguage {
    String[] languages = { "en", "fr", "it", "es", "de", "pt" };

    /**
     * Falls back to "en" when the device language is not one of the six listed codes.
     */
    public String getLanguage() {
        String localLanguage = Locale.getDefault().getLanguage();
        if (Arrays.asList(this.languages).contains(localLanguage)) {
            return localLanguage;
        } else {
            return "en";
        }
    }
}
