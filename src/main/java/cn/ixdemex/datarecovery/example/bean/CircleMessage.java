/*
 * Carries a message type together with whichever payload fits it: a circle item, a comment, a
 * favort item, plain text, a tag, or a data string with content. Each constructor sets type plus
 * its own subset of fields. Fields a constructor does not take stay null, or 0 for kind. Every
 * field has a plain getter and setter.
 */
package cn.ixdemex.datarecovery.example.bean;

public class CircleMessage {
    private FavortItem favort;
    private int kind;
    private String content;
    private String type;
    private String tag;
    private String data;
    private CircleItem circle;
    private CommentItem comment;
    private String text;


    /**
     * Only circle and type are set; kind stays 0.
     */
    public CircleMessage(CircleItem circle, String type) {
        this.circle = circle;
        this.type = type;
    }

    /**
     * Parameter order separates this from the (int kind, String tag, String type) form: a leading
     * String fills text, while a leading int means the String is a tag.
     */
    public CircleMessage(String text, int kind, String type) {
        this.text = text;
        this.kind = kind;
        this.type = type;
    }

    public CircleMessage(CommentItem comment, int kind, String type) {
        this.comment = comment;
        this.kind = kind;
        this.type = type;
    }

    public CircleMessage(int kind, String tag, String type) {
        this.kind = kind;
        this.tag = tag;
        this.type = type;
    }

    /**
     * Favort form; the four-argument overload below differs only in the second argument's type.
     */
    public CircleMessage(int kind, FavortItem favort, String content, String type) {
        this.favort = favort;
        this.kind = kind;
        this.content = content;
        this.type = type;
    }

    /**
     * A String second argument fills data, where the overload above fills favort.
     */
    public CircleMessage(int kind, String data, String content, String type) {
        this.kind = kind;
        this.data = data;
        this.content = content;
        this.type = type;
    }


    /**
     * Type-only message; every payload field is null and kind is 0.
     */
    public CircleMessage(String type) {
        this.type = type;
    }

    public FavortItem getFavort() {
        return favort;
    }

    public void setFavort(FavortItem favort) {
        this.favort = favort;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public CommentItem getComment() {
        return comment;
    }

    public void setComment(CommentItem comment) {
        this.comment = comment;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CircleItem getCircle() {
        return circle;
    }

    public void setCircle(CircleItem circle) {
        this.circle = circle;
    }
}
