/*
 * Holds one notice record that is filled by field name from outside, since it has no constructor
 * or setters; the getters return fields as stored, except the new-date value, which is reformatted
 * for display.
 */
package net.dalnevio.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NoticeData {
    private int MSG_SQ;
    private int USER_SRNO;
    private int APP_SRNO;
    private String TITLE;
    private String CONTENTS;
    private String RCV_DATE;
    private String NEW_DATE;
    private String MSG_IMAGE;
    private String MSG_PATH;

    public int getMsgSq() { return MSG_SQ; }
    public int getUserSrno() { return USER_SRNO; }
    public int getAppSrno() { return APP_SRNO; }
    public String getTitle() { return TITLE; }
    public String getContents() { return CONTENTS; }
    public String getRcvDate() { return RCV_DATE; }
    /**
     * NEW_DATE is read as yyyyMMddHHmmss and reprinted as MM/dd HH:mm, and a value that fails to
     * parse yields an empty string; RCV_DATE, by contrast, is returned unformatted by its getter.
     */
    public String getNewDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM/dd HH:mm");
        String newdate = "";
        try {
            newdate = simpleDateFormat2.format(simpleDateFormat.parse(NEW_DATE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newdate;
    }
    public String getMsgImage() { return MSG_IMAGE; }
    public String getMsgPath() { return MSG_PATH; }
}
