/*
 * Gson-mapped description of one link entry: an Android package and class name, a link URL, four
 * icon fields and a display text in seven languages. @SerializedName binds each field to its
 * snake_case JSON key, and the getters keep those JSON names. There are no setters or constructor,
 * so only deserialization sets the values, and any key missing from the JSON leaves its field
 * null.
 */
package jp.co.drasavik.community_app.android.models.data;

import com.google.gson.annotations.SerializedName;

public class AppWebLinkInnerData {

    /**
     * Has no annotation, so Gson matches the JSON key no by the field name; only toString reads
     * it.
     */
    private int no;
    /**
     * This field and linkUrlSchemeIos have no getters, so toString is the only place they appear.
     */
    @SerializedName(value = "auth_param")
    private String authParam;
    @SerializedName(value = "link_url_scheme_ios")
    private String linkUrlSchemeIos;
    @SerializedName(value = "link_url_android_packagename")
    private String linkUrlAndroidPackageName;
    @SerializedName(value = "link_url_android_classname")
    private String linkUrlAndroidClassName;
    @SerializedName(value = "link_url")
    private String linkUrl;
    @SerializedName(value = "icon_100")
    private String icon100;
    @SerializedName(value = "icon_150")
    private String icon150;
    @SerializedName(value = "icon_200")
    private String icon200;
    @SerializedName(value = "icon_300")
    private String icon300;
    /**
     * One text per language with no fallback here; callers choose a language and must handle null
     * when its text is missing.
     */
    @SerializedName(value = "link_text_ja")
    private String linkTextJa;
    @SerializedName(value = "link_text_en")
    private String linkTextEn;
    @SerializedName(value = "link_text_zh_cn")
    private String linkTextZhCn;
    @SerializedName(value = "link_text_ko")
    private String linkTextKo;
    @SerializedName(value = "link_text_vi")
    private String linkTextVi;
    @SerializedName(value = "link_text_pt")
    private String linkTextPt;
    @SerializedName(value = "link_text_es")
    private String linkTextEs;

    /**
     * Getter names follow the JSON keys rather than the camel-case field names.
     */
    public String getLink_url_android_packagename() {
        return linkUrlAndroidPackageName;
    }

    public String getLink_url_android_classname() {
        return linkUrlAndroidClassName;
    }

    public String getLink_url() {
        return linkUrl;
    }

    public String getIcon_100() {
        return icon100;
    }

    public String getIcon_150() {
        return icon150;
    }

    public String getIcon_200() {
        return icon200;
    }

    public String getIcon_300() {
        return icon300;
    }

    public String getLink_text_ja() {
        return linkTextJa;
    }

    public String getLink_text_en() {
        return linkTextEn;
    }

    public String getLink_text_zh_cn() {
        return linkTextZhCn;
    }

    public String getLink_text_ko() {
        return linkTextKo;
    }

    public String getLink_text_vi() {
        return linkTextVi;
    }

    public String getLink_text_pt() {
        return linkTextPt;
    }

    public String getLink_text_es() {
        return linkTextEs;
    }

    /**
     * Prints every field, including the ones without getters.
     */
    @Override
    public String toString() {
        return "AppWebLinkInnerData{" +
                "no=" + no +
                ", auth_param='" + authParam + '\'' +
                ", link_url_scheme_ios='" + linkUrlSchemeIos + '\'' +
                ", link_url_android_packagename='" + linkUrlAndroidPackageName + '\'' +
                ", link_url_android_classname='" + linkUrlAndroidClassName + '\'' +
                ", link_url='" + linkUrl + '\'' +
                ", icon_100='" + icon100 + '\'' +
                ", icon_150='" + icon150 + '\'' +
                ", icon_200='" + icon200 + '\'' +
                ", icon_300='" + icon300 + '\'' +
                ", link_text_ja='" + linkTextJa + '\'' +
                ", link_text_en='" + linkTextEn + '\'' +
                ", link_text_zh_cn='" + linkTextZhCn + '\'' +
                ", link_text_ko='" + linkTextKo + '\'' +
                ", link_text_vi='" + linkTextVi + '\'' +
                ", link_text_pt='" + linkTextPt + '\'' +
                ", link_text_es='" + linkTextEs + '\'' +
                '}';
    }
}
