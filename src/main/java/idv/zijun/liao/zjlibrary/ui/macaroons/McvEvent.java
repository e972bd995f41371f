/*
 * Carries one event's color, type, title, content, completion flag and database row id;
 * McvDBHelper stores the color in the indicator column and the id as _id.
 */
package idv.zijun.liao.zjlibrary.ui.macaroons;

import java.io.Serializable;

public class McvEvent implements Serializable {

    /**
     * Both constructors assign type, so this initial 0 is always replaced.
     */
    private int type = 0;
    private int color;
    private String title;
    private String content;
    private boolean complete;
    /**
     * Row id; it stays 0 after the five-argument constructor until setId is called.
     */
    private long id;

    public McvEvent(int color, String title, String content, boolean complete, int type) {
        this.color = color;
        this.title = title;
        this.content = content;
        this.complete = complete;
        this.type = type;
    }

    /**
     * Takes a row id as well, as McvDBHelper does when it rebuilds events from a cursor.
     */
    public McvEvent(int color, String title, String content, boolean complete, int type, long id) {
        this.color = color;
        this.title = title;
        this.content = content;
        this.complete = complete;
        this.id = id;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
