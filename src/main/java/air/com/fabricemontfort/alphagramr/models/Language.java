package air.com.fabricemontfort.alphagramr.models;

/**
 * One entry of the dictionary catalogue (config/dictionaries). The no-arg constructor lets the
 * database build it from a snapshot.
 */
public class Language {
    /**
     * Field names must match the keys of each catalogue entry: code, label and version, as
     * FirstLaunchTest writes them.
     */
    public String label;
    public String code;
    public int version;

    public Language() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
