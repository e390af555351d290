/*
 * Maps a language code and a voice gender to a fixed voice name string. The constructor stores the
 * pair, and each get_voice_name call resolves it with a nested switch, first on language, then on
 * gender.
 */
package air.com.fabricemontfort.alphagramr.models;

public class RobotVoice {
    private String _gender;
    private String _language;

    /**
     * Both arguments are stored as given; nothing is checked until get_voice_name runs.
     */
    public RobotVoice(String language, String gender) {
        this._language = language;
        this._gender = gender;
    }

    /**
     * Covers six languages (de, en, es, fr, it, pt) and three genders (neutral, female, male); for
     * example ("fr", "male") yields "fr-fr-x-vlf#male_3-local". Any other language or gender
     * leaves the result as the empty string. A null language throws NullPointerException from the
     * String switch, as does a null gender when the language matches.
     */
    public String get_voice_name() {
        String _voiceName = "";
        switch (this._language) {
            case "de":
                switch (this._gender) {
                    case "neutral":
                        _voiceName = "de-de-x-deg-local";
                        break;
                    case "female":
                        _voiceName = "de-de-x-nfh#female_2-local";
                        break;
                    case "male":
                        _voiceName = "de-de-x-nfh#male_3-local";
                        break;
                }
                break;
            case "en":
                switch (this._gender) {
                    case "neutral":
                        _voiceName = "en-us-x-tpd-local";
                        break;
                    case "female":
                        _voiceName = "en-us-x-sfg#female_2-local";
                        break;
                    case "male":
                        _voiceName = "en-us-x-sfg#male_3-local";
                        break;
                }
                break;
            case "es":
                switch (this._gender) {
                    case "neutral":
                        // The Spanish neutral voice uses es-us, while the female and male voices
                        // use es-es.
                        _voiceName = "es-us-x-sfb-local";
                        break;
                    case "female":
                        _voiceName = "es-es-x-ana#female_2-local";
                        break;
                    case "male":
                        _voiceName = "es-es-x-ana#male_3-local";
                        break;
                }
                break;
            case "fr":
                switch (this._gender) {
                    case "neutral":
                        _voiceName = "fr-fr-x-frb-local";
                        break;
                    case "female":
                        _voiceName = "fr-fr-x-vlf#female_2-local";
                        break;
                    case "male":
                        _voiceName = "fr-fr-x-vlf#male_3-local";
                        break;
                }
                break;
            case "it":
                switch (this._gender) {
                    case "neutral":
                        _voiceName = "it-it-x-kda-local";
                        break;
                    case "female":
                        _voiceName = "it-it-x-kda#female_2-local";
                        break;
                    case "male":
                        _voiceName = "it-it-x-kda#male_3-local";
                        break;
                }
                break;
            case "pt":
                switch (this._gender) {
                    case "neutral":
                        // For pt the female and male names end in female_1 and male_2, not the
                        // female_2 and male_3 used for the other languages.
                        _voiceName = "pt-br-x-afs-local";
                        break;
                    case "female":
                        _voiceName = "pt-br-x-afs#female_1-local";
                        break;
                    case "male":
                        _voiceName = "pt-br-x-afs#male_2-local";
                        break;
                }
                break;
        }

        return _voiceName;
    }

}
