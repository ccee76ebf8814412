package net.dalnevio.notice;

/**
 * A row of the notice settings: type 1 a setting (title, description, switch), type 2 a header.
 * notiType is the row's notice type bit (0 for none), checked whether it is switched on.
 */
public class NoticeItem {
    public String title;
    public String desc;
    public int type;
    public int notiType;
    public boolean checked;

    public NoticeItem(String title, String desc, int type, int notiType, boolean checked) {
        this.title = title;
        this.desc = desc;
        this.type = type;
        this.notiType = notiType;
        this.checked = checked;
    }
}
