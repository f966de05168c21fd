/*
 * Plain data holder for one message entry: who acted, the action, the source post, an attached
 * note and the related book. Every field is public and also has a getter and setter, so both paths
 * read and write the same storage. No setter validates or converts its value, so string codes such
 * as action, notifyType or sourceType are stored exactly as received. Unlike the neighbouring
 * entities, it does not extend CachedModel and has no cache key or reload.
 */
package com.lorvolin.mprepubreader.entity;

public class ActionUpdateEntity {
    /**
     * _id is an int with no initializer, so it reads 0 until set. get_id and set_id keep the
     * underscore of the field name.
     */
    public int _id;
    public String myId;//登陆用户的ID
    public String actorUserId;//此条消息操作者的ID
    public String actorName;//此条消息操作者的昵称
    public String actorLogoPath;//此条消息操作者的头像
    public String action;//消息操作动作，COMMENT：评论，PRAISE：点赞，FOLLOW：关注
    public String actionContent;//评论或其他操作的内容
    public String mpId;//此条消息的ID，主要用于将消息标记为已读，此属性为空时表示不是未读消息
    public String notifyTime;//对应的操作时间
    public String notifyType;//消息类别，US：单个用户消息，SYS：所有用户的系统消息
    public String sourceType;//原贴类型（3：笔记 4：书友圈的发帖）
    public String sourceContent;//原贴内容,或者原贴作者
    public String extra;//读者之声 3. 优质摘抄 4. 有声笔记（1 文本 2 音频） 7. 解锁笔记
    public String noteId;//笔记ID
    public String noteType;//笔记类型1：文本 2 音频
    public String noteCoverPath;//笔记隐藏状态时的封面图片
    public String mediaContent;//笔记类型为 1 时：笔记内容
    public String mediaDuration; //笔记类型为 2 时：音频时长
    /**
     * The book fields from bookCoverPath to bookType have no defaults, so each stays null until
     * set.
     */
    public String bookCoverPath;
    public String bookName;
    public String bookAuthor;
    public String bookDesc;
    public String bookType;
    public String goodsId;//图书ID
    public String notefavFlag;//笔记点赞标识
    /**
     * noteMediaDuration is stored apart from mediaDuration, and setting one leaves the other
     * unchanged.
     */
    public String noteMediaDuration;
    public String forwardType;//转发类型（3：笔记 4：书友圈的发帖4）
    public String forwardText;//转发笔记：当前书友圈的评论内容
    /**
     * unread is an int defaulting to 0. No code here ties it to mpId, even though mpId's comment
     * describes unread status.
     */
    public int unread;

    /**
     * Every getter below returns its field as is, and every setter stores its argument unchanged,
     * null included.
     */
    public String getForwardType() {
        return forwardType;
    }

    public void setForwardType(String forwardType) {
        this.forwardType = forwardType;
    }

    public String getForwardText() {
        return forwardText;
    }

    public void setForwardText(String forwardText) {
        this.forwardText = forwardText;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getActorUserId() {
        return actorUserId;
    }

    public void setActorUserId(String actorUserId) {
        this.actorUserId = actorUserId;
    }

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public String getActorLogoPath() {
        return actorLogoPath;
    }

    public void setActorLogoPath(String actorLogoPath) {
        this.actorLogoPath = actorLogoPath;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionContent() {
        return actionContent;
    }

    public void setActionContent(String actionContent) {
        this.actionContent = actionContent;
    }

    public String getMpId() {
        return mpId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public String getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    public void setSourceContent(String sourceContent) {
        this.sourceContent = sourceContent;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public String getNoteCoverPath() {
        return noteCoverPath;
    }

    public void setNoteCoverPath(String noteCoverPath) {
        this.noteCoverPath = noteCoverPath;
    }

    public String getMediaContent() {
        return mediaContent;
    }

    public void setMediaContent(String mediaContent) {
        this.mediaContent = mediaContent;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public String getBookCoverPath() {
        return bookCoverPath;
    }

    public void setBookCoverPath(String bookCoverPath) {
        this.bookCoverPath = bookCoverPath;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getNotefavFlag() {
        return notefavFlag;
    }

    public void setNotefavFlag(String notefavFlag) {
        this.notefavFlag = notefavFlag;
    }

    public String getNoteMediaDuration() {
        return noteMediaDuration;
    }

    public void setNoteMediaDuration(String noteMediaDuration) {
        this.noteMediaDuration = noteMediaDuration;
    }
}
