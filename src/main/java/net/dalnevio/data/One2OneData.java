/*
 * Holds one one-to-one message record, filled by field name from outside since it has no
 * constructor or setters. The int serial numbers are handed out as strings and the send time is
 * reformatted for display; every other field is returned as stored.
 */
package net.dalnevio.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class One2OneData {
    private int MSG_SRNO;
    private int USER_SRNO;
    private int APP_SRNO;
    private String TITLE;
    private String SEND_CONTENTS;
    private String SEND_USER_ID;
    private String RECEIVE_USER_ID;
    private String READ_DTTM;
    private String SEND_DTTM;
    private String IS_SENDER;
    private String DELETE_DTTM;
    private String PIC_PATH;

    /**
     * String.valueOf turns an int field that was never set into "0", so callers get "0" rather
     * than null when the serial was absent.
     */
    public String getMsgSrno() { return String.valueOf(MSG_SRNO); }
    public String getUserSrno() { return String.valueOf(USER_SRNO); }
    public String getAppSrno() { return String.valueOf(APP_SRNO); }
    public String getTitle() { return TITLE; }
    public String getContents() { return SEND_CONTENTS; }
    public String getSendUserID() { return SEND_USER_ID; }
    public String getReceiveUserID() { return RECEIVE_USER_ID; }
    public String getReadDttm() { return READ_DTTM; }
    /**
     * Reformats SEND_DTTM from yyyyMMddHHmmss to MM/dd HH:mm; unparsable input prints a stack
     * trace and returns an empty string. READ_DTTM and DELETE_DTTM are not reformatted.
     */
    public String getSendDttm() {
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
    public String getIsSender() { return IS_SENDER; }
    public String getDeleteDttm() { return DELETE_DTTM; }
    public String getPicPath() { return PIC_PATH; }
}
