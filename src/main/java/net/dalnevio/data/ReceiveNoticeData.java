/*
 * Wraps a result flag and an array of notice records from a reply.
 */
package net.dalnevio.data;

public class ReceiveNoticeData {
    private String result;
    private NoticeData[] data;

    public NoticeData[] getArrNoticeData() { return data; }
    public String getResult() { return result; }
}
