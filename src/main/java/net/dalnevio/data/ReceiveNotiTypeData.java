/*
 * Wraps a result flag and an array of notification-type records taken from a reply.
 */
package net.dalnevio.data;

public class ReceiveNotiTypeData {
    private String result;
    private NotiTypeData[] data;

    public NotiTypeData[] getArrNotiTypeData() { return data; }
    public String getResult() { return result; }
}
