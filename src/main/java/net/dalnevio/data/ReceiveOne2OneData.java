/*
 * Wraps a result flag and an array of one-to-one message records from a reply.
 */
package net.dalnevio.data;

public class ReceiveOne2OneData {
    private String result;
    private One2OneData[] data;

    public One2OneData[] getArrOne2OneData() { return data; }
    public String getResult() { return result; }
}
