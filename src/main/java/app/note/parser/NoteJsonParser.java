/*
 * Builds and sends JSON POST requests for notes, resource targets, groups, contacts, messages and
 * account updates, and turns target replies into flat lists of NotesEntity. Each request method
 * forms its URL by appending a path read through SystemUtils.getConfigProperty to
 * AppEnvironment.serverUrl, posts json.toString() through HttpClient2, and leaves the reply to a
 * ResultCallback or a MessageResultCallback. The three string parsers return null for empty input;
 * if a read throws, they return whatever they built up to that point. toNotesEntities does the
 * same flattening from an already deserialized StatusBean and names each entry through
 * fillFileName. queryIsliTargetByCode answers from the local database when there is no network, in
 * the reply shape parseNotes reads.
 */
package app.note.parser;

import app.settings.SystemUtils;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.audio.FileUtils;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppEnvironment;

import com.lorvolin.mprepubreader.entity.IsliTargetEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static methods and no fields, so callers use it through the
 * class name and no state is shared between calls.
 */
public abstract class NoteJsonParser {
    /**
     * Uses the five-argument HttpClient2.post overload, with two leading flags both true and the
     * callback last; most other requests use the overload that takes the callback first and a
     * trailing flag.
     */
    public static void requestGroupBeFriend(JSONObject json, ResultCallback callback) {
        HttpClient2.post(true, true, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.group.be.friend"), json.toString(), callback);
    }

    /**
     * Deletion requests take the JSON first and pass its string form unchanged as the body; the
     * route comes from the configuration key, so a server path change is made in configuration
     * rather than here.
     */
    public static void requestDeleteIsli(JSONObject json, ResultCallback callback) {
        HttpClient2.post(callback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.delete.isli"), json.toString(), true);
    }

    public static void requestDeleteNote(JSONObject json, ResultCallback callback) {
        HttpClient2.post(callback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.delete.note"), json.toString(), true);
    }

    /**
     * Here the callback comes before the JSON, the reverse of the delete methods above; the two
     * types differ, so a swapped call fails to compile.
     */
    public static void requestReaderLimitFreeCount(ResultCallback callback, JSONObject json) {
        HttpClient2.post(callback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.reader.limite.free.count"), json.toString(), true);
    }

    /**
     * Flattens a reply of the form status.versions[].targets[] into one list and stamps each
     * entity with its version's version_code and version_name. Example: two versions holding 3 and
     * 2 targets give 5 entities, and the first 3 carry the first version's code and name. Returns
     * null for a null or empty string, otherwise a list, which is empty when versions is absent.
     */
    public static ArrayList parseNoteVersions(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        ArrayList<NotesEntity> list = new ArrayList<>();
        // list is a scratch buffer for one version, and reNotes collects the result across all
        // versions.
        ArrayList<NotesEntity> reNotes = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(result);
            JSONObject jstatus = obj.optJSONObject("status");
            JSONArray jarray = jstatus.optJSONArray("versions");
            if (jarray != null) {
                for (int i = 0; i < jarray.length(); i++) {
                    // getString throws JSONException when version_code or version_name is missing;
                    // the catch at the end then stops parsing, and entities from earlier versions
                    // are still returned.
                    String versionCode = jarray.optJSONObject(i).getString("version_code");
                    String versionName = jarray.optJSONObject(i).getString("version_name");
                    JSONArray jarrayVersion = jarray.optJSONObject(i).optJSONArray("targets");
                    // Clearing before each version keeps the previous version's entities from
                    // being added to reNotes a second time by the addAll below.
                    list.clear();
                    // A version without a "targets" array has no notes, so it is skipped.
                    if (jarrayVersion == null) {
                        continue;
                    }
                    for (int j = 0; j < jarrayVersion.length(); j++) {
                        NotesEntity entity = new NotesEntity();
                        JSONObject jobj = jarrayVersion.optJSONObject(j);
                        // 笔记类型
                        entity.note_type = jobj.optString("target_type");
                        // 笔记id
                        entity.note_id = jobj.optString("target_id");
                        // 用户id
                        entity.user_id = jobj.optString("user_id");
                        entity.is_remote = jobj.optString("is_remote");
                        entity.h5_url = jobj.optString("h5_url");
                        // content_id, the book fields and both cfi fields are fixed to empty
                        // strings because this reply does not carry them.
                        entity.content_id = "";
                        // 本地书籍id
                        entity.book_id = "";
                        // 图书名字
                        entity.book_name = "";
                        // 作者
                        entity.book_author = "";
                        // 笔记源内容
                        entity.note_source_content = jobj.optString("target_source_content");
                        // 笔记文本内容
                        entity.note_text_content = jobj.optString("target_content");
                        // 媒体文件地址（语音、视频、随笔）
                        entity.note_media_path = jobj.optString("target_content");
                        // 关联时间
                        entity.update_time = jobj.optString("link_time");
                        entity.user_logo_url = jobj.optString("user_logo_url");
                        entity.user_nick_name = jobj.optString("user_nickname");
                        entity.note_end_cfi = "";
                        // 阅读器阅读断点
                        entity.note_start_cfi = "";
                        entity.m3u8_path = jobj.optString("m3u8_path");
                        entity.m3u8_video_size = jobj.optString("m3u8_video_size");
                        entity.note_media_cover = jobj.optString("target_cover_image");
                        entity.note_media_length = jobj.optString("target_duration");
                        entity.can_del_flag = jobj.optString("can_del_flag");
                        // spackTime reads note_media_duration, while note_media_length above reads
                        // target_duration; the two durations come from separate keys.
                        entity.spackTime = jobj.optString("note_media_duration");
                        // multi_content is kept in string form and not expanded here, whereas
                        // parseIsliTargets turns type 6 entries into one entity per multi_list
                        // item.
                        entity.multi_content = jobj.optString("multi_content");
                        entity.versionName = versionName;
                        entity.versionCode = versionCode;
                        list.add(entity);
                    }
                    // Appended only after the inner loop finishes, so a version whose targets loop
                    // throws adds none of its partial entities.
                    reNotes.addAll(list);
                }
            }
        } catch (Exception e) {
            // Any exception ends parsing, and the entities collected so far are returned rather
            // than null.
            e.printStackTrace();
        }
        return reNotes;
    }

    /**
     * Like the other plain requests, posts through the callback-first overload with a trailing
     * true.
     */
    public static void requestIsliList(JSONObject json, ResultCallback callback) {
        HttpClient2.post(callback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.isli_list"), json.toString(), true);
    }

    /**
     * Reads a reply whose status is a flat array of targets and builds one NotesEntity per
     * element, with no version data. Unlike parseNoteVersions, book_id repeats target_id,
     * book_name comes from target_name, and the local content path is read. Returns null for empty
     * input, and an empty list when status is not an array.
     */
    public static ArrayList parseNotes(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        ArrayList<NotesEntity> list = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(result);
            JSONArray array = obj.optJSONArray("status");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    NotesEntity entity = new NotesEntity();
                    // optJSONObject gives null for a non-object element; reading from it then
                    // throws, the catch ends the loop, and entities built earlier are kept.
                    JSONObject jobj = array.optJSONObject(i);
                    // 笔记类型
                    entity.note_type = jobj.optString("target_type");
                    // 笔记id
                    entity.note_id = jobj.optString("target_id");
                    // 用户id
                    entity.user_id = jobj.optString("user_id");
                    entity.h5_url = jobj.optString("h5_url");
                    entity.content_id = "";
                    // 本地书籍id
                    entity.book_id = jobj.optString("target_id");
                    // 图书名字
                    entity.book_name = jobj.optString("target_name");
                    // 作者
                    entity.book_author = "";
                    // 笔记源内容
                    entity.note_source_content = jobj.optString("target_source_content");
                    // 笔记文本内容
                    entity.note_text_content = jobj.optString("target_content");
                    // 媒体文件地址（语音、视频、随笔）
                    entity.note_media_path = jobj.optString("target_content");
                    // target_local_content is the key queryIsliTargetByCode writes from
                    // note_media_local_path, so this field survives the offline reply.
                    entity.note_media_local_path = jobj.optString("target_local_content");
                    entity.m3u8_path = jobj.optString("m3u8_path");
                    entity.m3u8_video_size = jobj.optString("m3u8_video_size");
                    // 关联时间
                    entity.update_time = jobj.optString("link_time");
                    entity.user_logo_url = jobj.optString("user_logo_url");
                    entity.user_nick_name = jobj.optString("user_nickname");
                    entity.note_end_cfi = "";
                    // 阅读器阅读断点
                    entity.note_start_cfi = "";
                    entity.note_media_cover = jobj.optString("target_cover_image");
                    entity.note_media_length = jobj.optString("target_duration");
                    entity.can_del_flag = jobj.optString("can_del_flag");
                    entity.spackTime = jobj.optString("note_media_duration");
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Flattens status.target_info[].version_list[] and copies prefix_code, goods_id, book_name,
     * book_auth, book_cover and book_type into every entity, with isli_code, source_id and price
     * taken from the enclosing target. A version of target_type 6 becomes one entity per usable
     * item of its multi_content.multi_list. Any other version becomes exactly one entity. Returns
     * null for empty input.
     */
    public static ArrayList parseIsliTargets(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        ArrayList<NotesEntity> list = new ArrayList<>();
        try {
            // getJSONObject throws when status is missing, so that case goes straight to the catch
            // and yields an empty list.
            JSONObject jstatus = new JSONObject(result).getJSONObject("status");
            if (jstatus != null) {
                JSONArray targetArray = jstatus.optJSONArray("target_info");
                if (targetArray != null) {
                    // The book-level values are read once, outside the loops, and shared by every
                    // entity built from this reply.
                    String prefixCode = jstatus.optString("prefix_code");
                    String goodsId = jstatus.optString("goods_id");
                    String bookName = jstatus.optString("book_name");
                    String bookAuth = jstatus.optString("book_auth");
                    String bookCover = jstatus.optString("book_cover");
                    String bookType = jstatus.optString("book_type");
                    for (int i = 0; i < targetArray.length(); i++) {
                        JSONObject target = targetArray.getJSONObject(i);
                        // If version_list is absent, the length call below throws, and the catch
                        // returns what was built from earlier targets.
                        JSONArray versionArray = target.optJSONArray("version_list");
                        for (int j = 0; j < versionArray.length(); j++) {
                            JSONObject version = versionArray.optJSONObject(j);
                            // A non-object entry in version_list is skipped and the loop goes on.
                            if (version == null) {
                                continue;
                            }
                            String targetType = version.optString("target_type");
                            String versionCode = version.optString("version_code");
                            String versionName = version.optString("version_name");
                            String targetId = version.optString("target_id");
                            String targetName = version.optString("target_name");
                            String userId = version.optString("user_id");
                            String h5Url = version.optString("h5_url");
                            String sourceContent = version.optString("target_source_content");
                            String textContent = version.optString("target_content");
                            // mediaPath and textContent both read target_content, so the
                            // single-entity branch stores the same value in two fields.
                            String mediaPath = version.optString("target_content");
                            String localContent = version.optString("target_local_content");
                            String m3u8Path = version.optString("m3u8_path");
                            String m3u8VideoSize = version.optString("m3u8_video_size");
                            String linkTime = version.optString("link_time");
                            String userLogoUrl = version.optString("user_logo_url");
                            String userNickName = version.optString("user_nickname");
                            String coverImage = version.optString("target_cover_image");
                            String targetDuration = version.optString("target_duration");
                            String canDelFlag = version.optString("can_del_flag");
                            String mediaDuration = version.optString("note_media_duration");
                            // Only a target_type equal to the string 6 takes the expanding branch;
                            // every other value, including empty, builds one entity.
                            if (!TextUtils.isEmpty(targetType) && "6".equals(targetType)) {
                                // 类型6为组合资源，按multi_list逐条生成
                                JSONObject multiContent = version.optJSONObject("multi_content");
                                // A type 6 version that has no multi_content, or whose multi_list
                                // is missing or empty, yields no entity at all, not even one for
                                // the version itself.
                                if (multiContent == null) {
                                    continue;
                                }
                                JSONArray multiList = multiContent.optJSONArray("multi_list");
                                if (multiList == null || multiList.length() <= 0) {
                                    continue;
                                }
                                for (int k = 0; k < multiList.length(); k++) {
                                    JSONObject item = multiList.optJSONObject(k);
                                    if (item == null) {
                                        continue;
                                    }
                                    NotesEntity entity = new NotesEntity();
                                    String itemType = item.optString("target_type");
                                    // Items with no type, or with a nested type 6, are dropped, so
                                    // expansion goes only one level deep.
                                    if (TextUtils.isEmpty(itemType) || "6".equals(itemType)) {
                                        continue;
                                    }
                                    String itemFileSize = item.optString("file_size_byte");
                                    entity.note_type = itemType;
                                    entity.prefix_code = prefixCode;
                                    entity.book_id = goodsId;
                                    entity.book_name = bookName;
                                    entity.book_author = bookAuth;
                                    entity.bookImage = bookCover;
                                    entity.book_type = bookType;
                                    entity.versionCode = versionCode;
                                    entity.versionName = versionName;
                                    // Joins the version's target_id with the item's type and byte
                                    // size so that each item gets its own id. For example, T12, 2
                                    // and 3456 give T1223456. Two items in one version with the
                                    // same type and size get the same id.
                                    entity.note_id = targetId + itemType + itemFileSize;
                                    entity.targtName = targetName;
                                    entity.user_id = userId;
                                    entity.h5_url = h5Url;
                                    // Some values copied from the version here are replaced
                                    // further down by item data: m3u8_path, m3u8_video_size,
                                    // note_media_length and spackTime end up holding item values.
                                    entity.note_media_local_path = localContent;
                                    entity.m3u8_path = m3u8Path;
                                    entity.m3u8_video_size = m3u8VideoSize;
                                    entity.update_time = linkTime;
                                    entity.user_logo_url = userLogoUrl;
                                    entity.user_nick_name = userNickName;
                                    entity.note_media_length = targetDuration;
                                    entity.can_del_flag = canDelFlag;
                                    entity.spackTime = mediaDuration;
                                    entity.isli_code = target.optString("isli_code");
                                    entity.source_id = target.optString("source_id");
                                    entity.price = target.optString("price");
                                    // The text and media path take the item's content only when it
                                    // is non-empty, and otherwise keep the starting value of a new
                                    // NotesEntity. This branch does not use the version-level
                                    // target_content or target_source_content.
                                    String content = item.optString("content");
                                    if (!TextUtils.isEmpty(content)) {
                                        entity.note_text_content = content;
                                        entity.note_media_path = content;
                                    }
                                    entity.note_media_local_path = localContent;
                                    entity.note_media_cover = item.optString("cover");
                                    // m3u8_video_size and fileSize both end up as the item's
                                    // file_size_byte, which replaces the version-level
                                    // m3u8_video_size set above.
                                    entity.m3u8_video_size = itemFileSize;
                                    entity.fileSize = item.optString("file_size_byte");
                                    entity.m3u8_path = item.optString("m3u8_path");
                                    // The item's duration replaces both length fields, so the
                                    // version's target_duration and note_media_duration are not
                                    // kept for expanded items.
                                    entity.note_media_length = item.optString("duration");
                                    entity.spackTime = item.optString("duration");
                                    list.add(entity);
                                }
                            } else {
                                NotesEntity entity = new NotesEntity();
                                entity.note_type = targetType;
                                entity.prefix_code = prefixCode;
                                entity.book_id = goodsId;
                                entity.book_name = bookName;
                                entity.book_author = bookAuth;
                                entity.bookImage = bookCover;
                                entity.book_type = bookType;
                                entity.versionCode = versionCode;
                                entity.versionName = versionName;
                                // A version that is not expanded keeps its target_id unchanged as
                                // note_id.
                                entity.note_id = targetId;
                                entity.targtName = targetName;
                                entity.user_id = userId;
                                entity.h5_url = h5Url;
                                entity.note_source_content = sourceContent;
                                entity.note_text_content = textContent;
                                entity.note_media_path = mediaPath;
                                entity.note_media_local_path = localContent;
                                entity.m3u8_path = m3u8Path;
                                entity.m3u8_video_size = m3u8VideoSize;
                                entity.update_time = linkTime;
                                entity.user_logo_url = userLogoUrl;
                                entity.user_nick_name = userNickName;
                                entity.note_media_cover = coverImage;
                                entity.note_media_length = targetDuration;
                                entity.can_del_flag = canDelFlag;
                                entity.spackTime = mediaDuration;
                                // fileSize is read straight from the version's file_size_byte,
                                // while m3u8_video_size keeps the version's separate
                                // m3u8_video_size value.
                                entity.fileSize = version.optString("file_size_byte");
                                entity.isli_code = target.optString("isli_code");
                                entity.source_id = target.optString("source_id");
                                entity.price = target.optString("price");
                                list.add(entity);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sends the lookup through a configured route, whereas queryIsliTargetByCode below posts a
     * similar lookup to a fixed handler name and adds an offline path.
     */
    public static void requestIsliTargetByCode(JSONObject json, ResultCallback callback) {
        HttpClient2.post(callback, AppEnvironment.serverUrl +
                SystemUtils.getConfigProperty("url.killer.islitarget.by.islicode"), json.toString(), true);
    }

    /**
     * The WeakReference is not called directly; it is wrapped, together with the request JSON and
     * the code 4, in a MessageResultCallback, and that wrapper is the callback handed to post.
     */
    public static void requestNoteListWithType(JSONObject json, WeakReference callback) {
        String url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.reader.note.notelistwithtype");
        String body = json.toString();
        HttpClient2.post(new MessageResultCallback(json, callback, 4), url, body, true);
    }

    /**
     * When a network is connected, posts to a handler name appended directly to serverUrl rather
     * than read from configuration. When offline, loads stored NotesEntity rows for the JSON's
     * isli_code and version, rebuilds a reply with return_code 0 and a status array, and passes it
     * to callback.onSuccess synchronously on the calling thread.
     */
    public static void queryIsliTargetByCode(ResultCallback callback, JSONObject json) {
        if (FileUtils.isNetworkConnected()) {
            HttpClient2.post(callback, AppEnvironment.serverUrl + "bus.get.pen.islitarget.by.islicode.handler",
                    json.toString(), true);
        } else {
            ReaderTableDao dao = DatabaseManager.getInstance().getDao5();
            try {
                // getString throws JSONException when isli_code or version is missing; the catch
                // below only logs it, and the callback then receives nothing.
                ArrayList<NotesEntity> islitargets = dao.getNotesByIsliCode(json.
                        getString("isli_code"), json.getString("version"));
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < islitargets.size(); i++) {
                    JSONObject target = new JSONObject();
                    // The keys match the ones parseNotes reads, so that method can parse this
                    // offline reply. link_time, user_logo_url and can_del_flag are not written, so
                    // parseNotes reads them as empty strings.
                    target.put("target_type", islitargets.get(i).note_type);
                    target.put("target_id", islitargets.get(i).note_id);
                    target.put("user_id", islitargets.get(i).user_id);
                    target.put("h5_url", islitargets.get(i).h5_url);
                    target.put("m3u8_path", islitargets.get(i).m3u8_path);
                    target.put("m3u8_video_size", islitargets.get(i).m3u8_video_size);
                    target.put("target_source_content", islitargets.get(i).note_source_content);
                    target.put("target_content", islitargets.get(i).note_text_content);
                    target.put("user_nickname", islitargets.get(i).user_nick_name);
                    target.put("target_cover_image", islitargets.get(i).note_media_cover);
                    target.put("target_duration", islitargets.get(i).note_media_length);
                    target.put("target_local_content", islitargets.get(i).note_media_local_path);
                    // put(i, ...) fills indexes 0 to size-1 in order, so the array keeps the order
                    // of the rows returned by the database.
                    jArray.put(i, target);
                }
                JSONObject respObject = new JSONObject();
                respObject.put("return_code", "0");
                respObject.put("status", jArray);
                callback.onSuccess(respObject.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Uses the five-argument overload with flags true and false, and wraps the Handler with the
     * request JSON and the code 3 in a MessageResultCallback.
     */
    public static void requestReplays(JSONObject json, Handler callback) {
        HttpClient2.post(true, false, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.reader.getreplays"),
                json.toString(), new MessageResultCallback(json, callback, 3));
    }

    /**
     * The callback comes first in this signature, the same as requestReaderLimitFreeCount and
     * requestReadBehavior.
     */
    public static void requestBookIsliTarget(ResultCallback callback, JSONObject json) {
        HttpClient2.post(callback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.get.book.islicode.target"),
                json.toString(), true);
    }

    /**
     * Does the same flattening as parseIsliTargets, but from an already deserialized StatusBean. A
     * version becomes one entity per multi_list item when its multi_content exists and its count
     * is not the string 0; otherwise it becomes one entity built from the version's own fields.
     * Null versions are skipped, and every entity gets a display fileName from fillFileName.
     */
    public static ArrayList toNotesEntities(IsliTargetEntity.StatusBean isliTarget) {
        ArrayList<NotesEntity>  notes = new ArrayList<>();

        List<IsliTargetEntity.StatusBean.TargetInfoBean> targetInfo = isliTarget.getTargetInfo();

        for (IsliTargetEntity.StatusBean.TargetInfoBean target:targetInfo) {

            List<IsliTargetEntity.StatusBean.TargetInfoBean.VersionListBean> versionList
                    = target.getVersionList();

            for (IsliTargetEntity.StatusBean.TargetInfoBean.VersionListBean version:versionList) {
                if (version == null)continue;
                IsliTargetEntity.StatusBean.TargetInfoBean.VersionListBean.MultiContentBean multiContent
                        = version.getMultiContent();
                // count is compared as a string, so a multi_content whose count is 0 falls through
                // to the single-entity branch and still yields one entity for the version.
                if(multiContent != null && !"0".equals(multiContent.getCount())){

                    // Items are gathered in markPageList and appended to notes in one step after
                    // the inner loop.
                    ArrayList<NotesEntity> markPageList = new ArrayList<>();


                    List<IsliTargetEntity.StatusBean.TargetInfoBean.VersionListBean.
                            MultiContentBean.MultiListBean> multiList = multiContent.getMultiList();

                    for(IsliTargetEntity.StatusBean.TargetInfoBean.VersionListBean.
                            MultiContentBean.MultiListBean markpage:multiList) {

                        NotesEntity entity = new NotesEntity();
                        // 笔记类型
                        entity.note_type = markpage.getTargetType();

                        entity.prefix_code = isliTarget.getPrefixCode();
                        // 本地书籍id
                        entity.book_id = isliTarget.getGoodsId();

                        // 图书名字
                        entity.book_name = isliTarget.getBookName();

                        // 作者
                        entity.book_author = isliTarget.getBookAuth();

                        entity.bookImage = isliTarget.getBookCover();

                        entity.book_type = isliTarget.getBookType();

                        entity.isli_code = target.getIsliCode();

                        // 取isli编码末6位
                        if(!TextUtils.isEmpty(entity.isli_code) && entity.isli_code.length() > 6){
                            String code = entity.isli_code;
                            // Keeps the last six characters, so 1234567890 gives 567890. A code of
                            // six characters or fewer leaves end_code unset. The single-entity
                            // branch below keeps four characters instead.
                            entity.end_code = code.substring(code.length() - 6, entity.isli_code.length());

                        }

                        entity.source_id = target.getSourceId();

                        entity.price = target.getPrice();

                        entity.versionCode = version.getVersionCode();

                        entity.versionName = version.getVersionName();

                        // Every entity expanded from one version gets that version's target_id as
                        // note_id, whereas parseIsliTargets appends the item type and size.
                        entity.note_id = version.getTargetId();

                        // 资源名称
                        entity.targtName = version.getTargetName();

                        entity.user_id = version.getUserId();

                        // In this branch h5_url, note_text_content and note_media_path all take
                        // the item's content.
                        entity.h5_url =markpage.getContent();

                        // 笔记源内容
                        entity.note_source_content = version.getTargetSourceContent();

                        // 笔记文本内容
                        entity.note_text_content = markpage.getContent();

                        // 媒体文件地址（语音、视频、随笔）
                        entity.note_media_path = markpage.getContent();

                        entity.m3u8_path = markpage.getM3u8Path();

                        // The item's byte size fills both fileSize and m3u8_video_size.
                        entity.fileSize = markpage.getFileSizeByte();

                        entity.m3u8_video_size = markpage.getFileSizeByte();

                        // 关联时间
                        entity.update_time = version.getLinkTime();

                        entity.user_logo_url = version.getUserLogoUrl();

                        entity.user_nick_name = version.getUserNickName();

                        entity.note_media_cover = markpage.getCover();

                        entity.note_media_length = markpage.getDuration();

                        entity.can_del_flag = version.getCanDelFlag();

                        // note_media_length comes from the item's duration above, while spackTime
                        // takes the version's target duration.
                        entity.spackTime = version.getTargetDuration();

                        // Must run after end_code and targtName are set, because fillFileName
                        // builds the name from those two fields.
                        fillFileName(entity);
                        markPageList.add(entity);
                    }
                    notes.addAll(markPageList);
                } else {

                    NotesEntity entity = new NotesEntity();

                        // 笔记类型
                    entity.note_type = version.getTargetType();


                    entity.prefix_code = isliTarget.getPrefixCode();
                        // 本地书籍id
                    entity.book_id = isliTarget.getGoodsId();

                        // 图书名字
                    entity.book_name = isliTarget.getBookName();

                        // 作者
                    entity.book_author = isliTarget.getBookAuth();

                    entity.bookImage = isliTarget.getBookCover();

                    entity.book_type = isliTarget.getBookType();

                    entity.isli_code = target.getIsliCode();

                    try {
                        // Keeps the last four characters, so 1234567890 gives 7890. A code of four
                        // characters or fewer leaves end_code unset.
                        if (!TextUtils.isEmpty(entity.isli_code) && entity.isli_code.length() > 4) {
                            String code = entity.isli_code;
                            entity.end_code = code.substring(code.length() - 4, entity.isli_code.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    entity.source_id = target.getSourceId();

                    entity.price = target.getPrice();

                    entity.versionCode = version.getVersionCode();

                    entity.versionName = version.getVersionName();

                        // 笔记id
                    entity.note_id = version.getTargetId();

                        // 资源名称
                    entity.targtName = version.getTargetName();

                    entity.user_id = version.getUserId();
                    // Here h5_url is the version's own H5 url, not the item content used in the
                    // multi branch.
                    entity.h5_url = version.getH5Url();

                        // 笔记源内容
                    entity.note_source_content = version.getTargetSourceContent();

                        // 笔记文本内容
                    entity.note_text_content = version.getTargetContent();

                        // 媒体文件地址（语音、视频、随笔）
                    entity.note_media_path = version.getTargetContent();

                    entity.m3u8_path = version.getM3u8Path();

                    entity.fileSize = version.getFileSizeByte();

                    // fileSize and m3u8_video_size come from two different version fields in this
                    // branch.
                    entity.m3u8_video_size = version.getM3u8VideoSize();

                        // 关联时间
                    entity.update_time = version.getLinkTime();

                    entity.user_logo_url = version.getUserLogoUrl();

                    entity.user_nick_name = version.getUserNickName();

                    entity.note_media_cover = version.getTargetCoverImage();

                    entity.note_media_length = version.getTargetDuration();

                    entity.can_del_flag = version.getCanDelFlag();

                    // spackTime and note_media_length both take the version's target duration
                    // here.
                    entity.spackTime = version.getTargetDuration();

                    fillFileName(entity);
                    notes.add(entity);


                }


            }

        }
        return notes;
    }

    /**
     * isBackground is forwarded as the second argument of post; the other post calls here
     * pass a fixed true or false in that place.
     */
    public static void requestGroupManageList(boolean isBackground, JSONObject json, ResultCallback callback) {
        HttpClient2.post(true, isBackground, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.get.group.manage.list"), json.toString(), callback);
    }

    /**
     * This configuration key is written with underscores, where the other routes here use dotted
     * keys.
     */
    public static void requestUpload(JSONObject json, ResultCallback callback) {
        HttpClient2.post(callback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url_killer_upload"), json.toString(), true);
    }

    /**
     * Like requestGroupBeFriend, posts through the five-argument overload with both flags true.
     */
    public static void requestReplayNote(JSONObject json, ResultCallback callback) {
        HttpClient2.post(true, true, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.note.replaynote"), json.toString(), callback);
    }

    public static void requestReadBehavior(ResultCallback callback, JSONObject json) {
        HttpClient2.post(callback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.read.behavior"), json.toString(), true);
    }

    /**
     * Contact list and message detail also use the five-argument overload with both flags true and
     * the callback last.
     */
    public static void requestContactList(ResultCallback callback, JSONObject json) {
        HttpClient2.post(true, true, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.account.contactlist"), json.toString(), callback);
    }

    public static void requestAccountSearch(JSONObject json, ResultCallback callback) {
        HttpClient2.post(callback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.account.search"), json.toString(), true);
    }

    public static void requestMessageDetail(ResultCallback callback, JSONObject json) {
        HttpClient2.post(true, true, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.get.message.detail"), json.toString(), callback);
    }

    /**
     * Joins end_code and targtName with an em dash, so 7890 and Lesson give 7890—Lesson. Either
     * value alone is used as it is. When both are empty, a fixed fallback name is stored, so this
     * method always sets fileName.
     */
    private static void fillFileName(NotesEntity entity) {
        String handCode = "";
        if (!TextUtils.isEmpty(entity.end_code)){
            handCode = entity.end_code;
        }
        if (!TextUtils.isEmpty(entity.targtName)) {
            if (!TextUtils.isEmpty(handCode))
                handCode += "\u2014"+entity.targtName;
            else handCode = entity.targtName;
        }
        if (!TextUtils.isEmpty(handCode)) {
            entity.fileName = handCode;
        } else entity.fileName = "未知资源名称";
    }

    public static void requestUpdateInfo(ResultCallback callback, JSONObject json) {
        HttpClient2.post(callback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.update_info"), json.toString(), true);
    }

    /**
     * Unlike the other requests, builds its URL from AppEnvironment.serverHost with an explicit
     * https scheme instead of serverUrl. It sends the file at filePath together with the JSON
     * through uploadFile, which also receives the Context.
     */
    public static void requestRegisterLogoUpload(Context context, String filePath, JSONObject json, ResultCallback callback) {
        HttpClient2.uploadFile(context, "https" + "://" + AppEnvironment.serverHost + SystemUtils.getConfigProperty("url.killer.register_set_logo_upload"), filePath, json, callback);
    }

}
