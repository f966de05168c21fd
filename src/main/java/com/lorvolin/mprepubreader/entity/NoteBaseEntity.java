/*
 * Holds one reading note with its book, media, ISLI and sharing details as public fields, and
 * plugs into the CachedModel cache. reloadFromCachedModel fills this object from a cached
 * NotesEntity by copying a chosen subset of fields, and createKey gives every instance the same
 * key. Equality looks only at the end CFI of the note's range. hashCode returns one constant, so
 * hash-based collections stay consistent with that rule.
 */
package com.lorvolin.mprepubreader.entity;

import android.media.MediaPlayer;
import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

public class NoteBaseEntity extends CachedModel {
    private static final long serialVersionUID = 1L;
    public int _id;
    public String note_type;
    public String note_id;      // 笔记id
    public String update_time;
    public String local_time;
    public String book_id;       //书的id
    public String content_id;	 //内容id,有些笔记和章节及整本书有关系
    public String note_text_content;
    public String note_media_path;
    public String note_media_local_path;
    public String m3u8_path;
    public String m3u8_local_path;
    public String m3u8_video_size;
    public String note_media_length;
    public String note_media_cover;
    public int isli_target_number;
    public String srcType; /* 书的来源 */
    public String book_name;
    public String book_author;
    public String book_type;
    public String multi_content;  // 延时笔记 时间到了划起笔记内容
    public String user_id;
    public String prefix_code; // isli
    public String isli_code;  //isli
    public String targtName;  // isli 笔记主页面的依据
    public String versionName; // 集团 笔记信息
    public String version;  //  集团笔记信息
    public String isliId;       //isliId
    public String share_flag;    //分享标志
    public String replay_number;    //回复数
    public String favorite_flag;//收藏标记
    public String can_del_flag;//删除标记
    public String user_nick_name;    //分享人昵称
    public String user_logo_url; //分享人头像路径
    public String price;        //书的价格
    public String note_source_content;
    public String is_remote;    //1 远程 0线上 -1 线下
    public String needShare; //是否分享
    public String isUpload;//是否需要上传
    public String note_start_cfi;
    public String note_end_cfi;
    public String end_code;
    public String take_off_flag;
    public String h5_url;
    /**
     * Holds a live MediaPlayer next to the data fields; reloadFromCachedModel does not copy it.
     */
    public MediaPlayer mMediaPlayer;
    public String source_id;
    public String fuzzy_time;
    public String source_onix_data;

    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        // The cached model must be a NotesEntity, or this cast throws ClassCastException, so a
        // plain NoteBaseEntity cannot be the source here.
        NotesEntity entity = (NotesEntity) cachedModel;
        this._id = entity._id;
        this.note_id = entity.note_id;
        this.note_type = entity.note_type;
        this.update_time = entity.update_time;
        this.local_time = entity.local_time;
        this.book_id = entity.book_id;
        this.content_id = entity.content_id;
        this.note_source_content = entity.note_source_content;
        this.note_media_path = entity.note_media_path;
        this.m3u8_path = entity.m3u8_path;
        this.m3u8_video_size = entity.m3u8_video_size;
        this.book_name = entity.book_name;
        this.book_author = entity.book_author;
        this.user_id = entity.user_id;
        this.isUpload = entity.isUpload;
        this.note_start_cfi = entity.note_start_cfi;
        this.note_end_cfi = entity.note_end_cfi;
        this.take_off_flag = entity.take_off_flag;
        this.srcType = entity.srcType;
        this.isli_target_number = entity.isli_target_number;
        return false;
    }

    @Override
    public String createKey(String str) {

        // Ignores its argument, so every instance yields the same key,
        // com.lorvolin.mprepubreader.entity.NoteBaseEntity_.
        return NoteBaseEntity.class.getName().concat("_");
    }

    /**
     * Anything that is not a NoteBaseEntity, including null, is unequal. NotesEntity objects
     * compare by this same rule because they inherit it.
     */
    public boolean equals(Object obj) {
        NoteBaseEntity b;
        if (obj instanceof NoteBaseEntity) {  // 同一类型
            b = (NoteBaseEntity) obj;
            // Two notes count as equal when their end CFI matches, whatever else differs. A note
            // with a null note_end_cfi equals only itself.
            if (this == b || (this.note_end_cfi != null && this.note_end_cfi.equals(b.note_end_cfi))) {// 范围相同
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Every instance returns the same value, which keeps hashCode consistent with equality by
        // note_end_cfi. A HashSet of notes therefore puts them all in one bucket and checks each
        // with equals.
        return NoteBaseEntity.class.hashCode();
    }


}
