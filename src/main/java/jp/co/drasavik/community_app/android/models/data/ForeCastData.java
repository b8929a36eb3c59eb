/*
 * Holds one snapshot of a forecast: an announcement time and date, today's and tomorrow's high and
 * low temperatures as text, a telop string for each day, and a current time value. Every value is
 * set once through the constructor and is then only read through getters, since the class has no
 * setters.
 */
package jp.co.drasavik.community_app.android.models.data;

public class ForeCastData {

    private String announcedTime;
    private String announcedDate;
    private String todayTemperatureHigh;
    private String todayTemperatureLow;
    private String tomorrowTemperatureHigh;
    private String tomorrowTemperatureLow;
    private String todayTelop;
    private String tomorrowTelop;
    private Long currentTime;

    /**
     * Arguments are stored exactly as passed, with no parsing or null checks. The order runs today
     * before tomorrow and high before low, so swapping two neighbouring String arguments still
     * compiles.
     */
    public ForeCastData(String announcedTime, String annauncedDate, String todayTemperatureHigh, String todayTemperatureLow,
                        String tomorrowTemperatureHigh, String tomorrowTemperatureLow,
                        String todayTelop, String tomorrowTelop, Long currentTime) {

        this.announcedTime = announcedTime;
        this.announcedDate = annauncedDate;
        this.todayTemperatureHigh = todayTemperatureHigh;
        this.todayTemperatureLow = todayTemperatureLow;
        this.tomorrowTemperatureHigh = tomorrowTemperatureHigh;
        this.tomorrowTemperatureLow = tomorrowTemperatureLow;
        this.todayTelop = todayTelop;
        this.tomorrowTelop = tomorrowTelop;
        this.currentTime = currentTime;
    }

    public String getAnnouncedTime() {
        return announcedTime;
    }

    public String getAnnouncedDate() {
        return announcedDate;
    }

    public String getTodayTemperatureHigh() {
        return todayTemperatureHigh;
    }

    public String getTodayTemperatureLow() {
        return todayTemperatureLow;
    }

    public String getTomorrowTemperatureHigh() {
        return tomorrowTemperatureHigh;
    }

    public String getTomorrowTemperatureLow() {
        return tomorrowTemperatureLow;
    }

    public String getTodayTelop() {
        return todayTelop;
    }

    public String getTomorrowTelop() {
        return tomorrowTelop;
    }

    public Long getCurrentTime() {
        return currentTime;
    }
}
