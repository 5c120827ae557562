/*
 * Row model for a list that mixes title rows and image rows. The first constructor builds a title
 * row with its all-select and fold flags, and the second wraps an image model with a title.
 * isTitle tells the two kinds apart. On image rows the all-select and fold flags start false, and
 * on rows from the first constructor the image model is null.
 */
package cn.ixdemex.datarecovery.model;

import java.io.Serializable;

public class WWRecoverImgModel implements Serializable{

    private WWImgModel mImgModel;
    private String title;
    private boolean isAllSelect;
    private boolean isFold;
    private boolean isTitle;

    public WWRecoverImgModel(String title,boolean isAllSelect,boolean isFold,boolean isTitle){
        this.title = title;
        this.isAllSelect = isAllSelect;
        this.isFold = isFold;
        this.isTitle = isTitle;
    }

    public WWRecoverImgModel(WWImgModel imgModel,boolean isTitle,String title){
        this.mImgModel = imgModel;
        this.title = title;
        this.isTitle = isTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAllSelect() {
        return isAllSelect;
    }

    public void setAllSelect(boolean allSelect) {
        isAllSelect = allSelect;
    }

    public boolean isFold() {
        return isFold;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public boolean isTitle() {
        return isTitle;
    }

    /**
     * This overload of setTitle(String) sets the isTitle flag, not the title text.
     */
    public void setTitle(boolean title) {
        isTitle = title;
    }

    public WWImgModel getImgModel() {
        return mImgModel;
    }

    public void setImgModel(WWImgModel imgModel) {
        mImgModel = imgModel;
    }
}
