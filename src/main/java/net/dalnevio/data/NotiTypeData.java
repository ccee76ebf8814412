/*
 * Holds one notification-type record with no constructor or setters, so its fields are only filled
 * by something that writes them directly, such as a JSON deserializer keyed on the field names;
 * the getters return them as stored, except the send time, which is reformatted.
 */
package net.dalnevio.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NotiTypeData {
    private int MSG_SRNO;
    private int USER_SRNO;
    private int APP_SRNO;
    private String SEND_USER_ID;
    private String TITLE;
    private String SEND_CONTENTS;
    private String READ_DTTM;
    private String SEND_DTTM;
    private String IMAGE_PATH;
    private String LINK_URL;

    public int getMsgSq() { return MSG_SRNO; }
    public int getUserSrno() { return USER_SRNO; }
    public int getAppSrno() { return APP_SRNO; }
    public String getTitle() { return TITLE; }
    public String getContents() { return SEND_CONTENTS; }
    public String getRcvDate() { return READ_DTTM; }
    /**
     * Parses SEND_DTTM as a 14-digit yyyyMMddHHmmss stamp and reprints it as MM/dd HH:mm, which
     * drops the year and the seconds; if parsing throws ParseException, the trace is printed and
     * an empty string is returned.
     */
    public String getNewDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM/dd HH:mm");
        String newdate = "";
        try {
            newdate = simpleDateFormat2.format(simpleDateFormat.parse(SEND_DTTM));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newdate;
    }
    public String getMsgImage() { return IMAGE_PATH; }
    public String getMsgPath() { return LINK_URL; }
}
