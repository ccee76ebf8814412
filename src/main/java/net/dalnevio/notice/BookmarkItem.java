package net.dalnevio.notice;

/**
 * A bookmark: its number and strValue[0] its title, strValue[1] its url.
 */
public class BookmarkItem {
    public int no;
    public String[] strValue = new String[2];
}
