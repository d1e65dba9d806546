/*
 * Holds one node of a tree of help or report topics, with each field filled from the JSON key
 * named in its SerializedName. Nodes nest through children, and isLeaf, isRoot and isEditable are
 * worked out from children, parent_id and path. The group flag is set only on the client. Keep
 * stops shrinking from renaming the fields Gson maps by reflection, and Serializable lets a node
 * travel in an Intent or Bundle.
 */
package com.talriza.chat.me.setting.common.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class HelperInfo implements Serializable {
    @SerializedName("path")
    private String path;

    @SerializedName("description")
    private String description;

    @SerializedName("order")
    private int order;

    @SerializedName("parent_id")
    private String parent_id;

    @SerializedName("answer")
    private String answer;

    @SerializedName("question")
    private String question;

    @SerializedName("inform_type")
    private int inform_type;

    @SerializedName("inform_id")
    private String inform_id;

    @SerializedName("content")
    private String content;

    /**
     * Stays null when the JSON has no children key, so callers should use isLeaf rather than
     * reading getChildren directly.
     */
    @SerializedName("children")
    private List<HelperInfo> children = null;

    /**
     * Has no SerializedName mapping. It starts false and changes only through setGroup.
     */
    private boolean group = false;

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestion() {
        return question;
    }

    public List<HelperInfo> getChildren() {
        return children;
    }

    /**
     * getType and getId return the inform_ fields, not path or parent_id.
     */
    public int getType() {
        return inform_type;
    }

    public String getId() {
        return inform_id;
    }

    public String getContent() {
        return content;
    }

    /**
     * A null list and an empty list both count as a leaf, so a node parsed from "children": []
     * behaves like one with no children key at all.
     */
    public boolean isLeaf() {
        return children == null || children.size() == 0;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a node with no path or an empty path is
     * editable.
     */
    public boolean isEditable() {
        return TextUtils.isEmpty(path);
    }

    /**
     * A node counts as a root when parent_id is null or empty.
     */
    public boolean isRoot() {
        return TextUtils.isEmpty(parent_id);
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isGroup() {
        return group;
    }
}
