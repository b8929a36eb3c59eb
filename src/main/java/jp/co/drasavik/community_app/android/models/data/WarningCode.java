package jp.co.drasavik.community_app.android.models.data;

/**
 * A weather warning: its type ("3" special, "2" ordinary), its code and its name in the UI language.
 */
public class WarningCode {

    private String type;
    private String code;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
