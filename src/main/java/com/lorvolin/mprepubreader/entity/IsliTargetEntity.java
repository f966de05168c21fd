/*
 * Data model for an ISLI lookup response. IsliTargetEntity holds a return code and a StatusBean.
 * StatusBean describes one book and lists TargetInfoBean entries; each entry lists VersionListBean
 * versions, and a version may carry a MultiContentBean whose MultiListBean items are the parts of
 * grouped content. Every field is a public String, List or nested bean with a matching getter and
 * setter under a camelCase name, so field access and the accessors read and write the same
 * storage, and nothing here parses, validates or defaults a value, leaving unset fields null.
 */
package com.lorvolin.mprepubreader.entity;

import java.util.List;

/**
 * Isli解析toast的实体类
 */

public class IsliTargetEntity {

    /**
     * return_code: 状态码，0表示成功，非0表示有错误
     * status: 书友内容具体包含的内容数据
     */
    public String return_code;
    /**
     * Null until set, so code walking status, then target_info, then version_list has to check
     * each level for null before descending.
     */
    public StatusBean status;

    /**
     * getReturnCode and setReturnCode wrap the field return_code. The code is text, so a success
     * check must compare it with equals, not by number or ==.
     */
    public String getReturnCode() {
        return return_code;
    }

    public void setReturnCode(String return_code) {
        this.return_code = return_code;
    }

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    /**
     * Book-level part of the response: name, goods id, cover, prefix code, type and author of one
     * book, plus the target entries linked to it. It is a static nested class, so it can be
     * created without an IsliTargetEntity instance.
     */
    public static class StatusBean {

        public String book_name;
        public String goods_id;
        public String book_cover;
        public String prefix_code;
        public String book_type;
        public String book_auth;
        /**
         * Null when the response carries no targets, and possibly empty. The setter stores the
         * given list reference itself, so later changes to the caller's list show up here.
         */
        public List<TargetInfoBean> target_info;

        /**
         * Each accessor here pairs a camelCase name with a snake_case field; getBookName, for
         * example, reads book_name and returns it unchanged.
         */
        public String getBookName() {
            return book_name;
        }

        public void setBookName(String book_name) {
            this.book_name = book_name;
        }

        public String getGoodsId() {
            return goods_id;
        }

        public void setGoodsId(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getBookCover() {
            return book_cover;
        }

        public void setBookCover(String book_cover) {
            this.book_cover = book_cover;
        }

        public String getPrefixCode() {
            return prefix_code;
        }

        public void setPrefixCode(String prefix_code) {
            this.prefix_code = prefix_code;
        }

        public String getBookType() {
            return book_type;
        }

        public void setBookType(String book_type) {
            this.book_type = book_type;
        }

        public String getBookAuth() {
            return book_auth;
        }

        public void setBookAuth(String book_auth) {
            this.book_auth = book_auth;
        }

        /**
         * Returns the stored list itself, not a copy, so edits made through the result change this
         * bean.
         */
        public List<TargetInfoBean> getTargetInfo() {
            return target_info;
        }

        public void setTargetInfo(List<TargetInfoBean> target_info) {
            this.target_info = target_info;
        }

        /**
         * One linked target: its ISLI code, source id, price and version list. price is kept as
         * text, so arithmetic needs it parsed first, and a null or non-numeric value must be
         * handled by the caller.
         */
        public static class TargetInfoBean {

            public String isli_code;
            public String source_id;
            public String price;
            public List<VersionListBean> version_list;//用来判断当前内容版本的集合

            /**
             * Returns the raw isli_code string unsplit. IsliEntity.parseIsliCode takes a string
             * like this and divides it into service, prefix and suffix.
             */
            public String getIsliCode() {
                return isli_code;
            }

            public void setIsliCode(String isli_code) {
                this.isli_code = isli_code;
            }

            public String getSourceId() {
                return source_id;
            }

            public void setSourceId(String source_id) {
                this.source_id = source_id;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public List<VersionListBean> getVersionList() {
                return version_list;
            }

            /**
             * Stores the given list reference rather than a copy, so this entry and the caller
             * then share one list.
             */
            public void setVersionList(List<VersionListBean> version_list) {
                this.version_list = version_list;
            }

            /**
             * One version of a target's content, with media URLs, timing, size, naming, flags and
             * creator data. file_size_byte, target_duration, version_code and m3u8_video_size look
             * numeric but are Strings, so byte sizes beyond the int range need Long parsing. Flags
             * such as is_remote and can_del_flag are compared as text.
             */
            public static class VersionListBean {
                /**
                 * target_content        目标内容url(视频、音频、文本)
                 * is_remote             是否远程 0否 / 1是
                 * link_time             书友内容最后一次关联时间
                 * local_time            书友内容保存到本机时间
                 * target_duration       目标内容时长
                 * target_cover_image    目标内容封面url
                 * file_size_byte        文件大小字节
                 * target_name           书友作品名称
                 * target_type           书友内容类型
                 * target_id             书友作品id
                 * m3u8_path             目标内容是m3u8类型则有该字段
                 * h5_url                目标内容的h5链接
                 * version_name          目标内容版本名 如 1.0.3
                 * m3u8_video_size       m3u8 放映内容时有内容大小
                 * multi_content         目标内容是组类型才有该字段
                 * can_del_flag          是否可删除 1可以 0不可以
                 * target_source_content 原文摘录
                 * version_code          目标内容版本号，原子内容为0. 1 2 3 4
                 * user_nickname         创建者昵称
                 * user_logo_url         创建者头像
                 * user_id               创建者userid
                 */
                public String target_content;
                public String is_remote;
                public String link_time;
                public String local_time;
                public String target_duration;
                public String target_cover_image;
                public String file_size_byte;
                public String target_name;
                public String target_type;
                public String target_id;
                public String m3u8_path;
                public String h5_url;
                public String version_name;
                public String m3u8_video_size;
                /**
                 * Unlike the other fields this is a nested object, not a string. It is null when
                 * absent, so check it before reading its part list.
                 */
                public MultiContentBean multi_content;
                public String can_del_flag;
                public String version_code;
                public String user_nickname;
                public String target_source_content;
                public String user_logo_url;
                public String user_id;

                /**
                 * The accessors below read and write the public fields directly under camelCase
                 * names. getM3u8Path wraps m3u8_path and getH5Url wraps h5_url.
                 */
                public String getTargetContent() {
                    return target_content;
                }

                public void setTargetContent(String target_content) {
                    this.target_content = target_content;
                }

                public String getIsRemote() {
                    return is_remote;
                }

                public void setIsRemote(String is_remote) {
                    this.is_remote = is_remote;
                }

                public String getLinkTime() {
                    return link_time;
                }

                public void setLinkTime(String link_time) {
                    this.link_time = link_time;
                }

                public String getLocalTime() {
                    return local_time;
                }

                public void setLocalTime(String local_time) {
                    this.local_time = local_time;
                }

                public String getTargetDuration() {
                    return target_duration;
                }

                public void setTargetDuration(String target_duration) {
                    this.target_duration = target_duration;
                }

                public String getTargetCoverImage() {
                    return target_cover_image;
                }

                public void setTargetCoverImage(String target_cover_image) {
                    this.target_cover_image = target_cover_image;
                }

                public String getFileSizeByte() {
                    return file_size_byte;
                }

                public void setFileSizeByte(String file_size_byte) {
                    this.file_size_byte = file_size_byte;
                }

                public String getTargetName() {
                    return target_name;
                }

                public void setTargetName(String target_name) {
                    this.target_name = target_name;
                }

                public String getTargetType() {
                    return target_type;
                }

                public void setTargetType(String target_type) {
                    this.target_type = target_type;
                }

                public String getTargetId() {
                    return target_id;
                }

                public void setTargetId(String target_id) {
                    this.target_id = target_id;
                }

                public String getM3u8Path() {
                    return m3u8_path;
                }

                public void setM3u8Path(String m3u8_path) {
                    this.m3u8_path = m3u8_path;
                }

                public String getH5Url() {
                    return h5_url;
                }

                public void setH5Url(String h5_url) {
                    this.h5_url = h5_url;
                }

                public String getVersionName() {
                    return version_name;
                }

                public void setVersionName(String version_name) {
                    this.version_name = version_name;
                }

                public String getM3u8VideoSize() {
                    return m3u8_video_size;
                }

                public void setM3u8VideoSize(String m3u8_video_size) {
                    this.m3u8_video_size = m3u8_video_size;
                }

                public MultiContentBean getMultiContent() {
                    return multi_content;
                }

                public void setMultiContent(MultiContentBean multi_content) {
                    this.multi_content = multi_content;
                }

                public String getCanDelFlag() {
                    return can_del_flag;
                }

                public void setCanDelFlag(String can_del_flag) {
                    this.can_del_flag = can_del_flag;
                }

                public String getVersionCode() {
                    return version_code;
                }

                public void setVersionCode(String version_code) {
                    this.version_code = version_code;
                }

                public String getTargetSourceContent() {
                    return target_source_content;
                }

                public void setTargetSourceContent(String target_source_content) {
                    this.target_source_content = target_source_content;
                }

                public String getUserLogoUrl() {
                    return user_logo_url;
                }

                public void setUserLogoUrl(String user_logo_url) {
                    this.user_logo_url = user_logo_url;
                }

                /**
                 * Note the capital N: getUserNickName and setUserNickName wrap the field
                 * user_nickname.
                 */
                public String getUserNickName() {
                    return user_nickname;
                }

                public void setUserNickName(String user_nickname) {
                    this.user_nickname = user_nickname;
                }

                public String getUserId() {
                    return user_id;
                }

                public void setUserId(String user_id) {
                    this.user_id = user_id;
                }

                /**
                 * Grouped content made of a count string and a list of parts. count is stored
                 * separately from multi_list, and nothing in this class keeps it equal to
                 * multi_list.size(), so iterate the list rather than relying on count.
                 */
                public static class MultiContentBean {

                    public String count;
                    public List<MultiListBean> multi_list;

                    public String getCount() {
                        return count;
                    }

                    public void setCount(String count) {
                        this.count = count;
                    }

                    /**
                     * Returns the stored list itself, so adding or removing parts through the
                     * result changes this object.
                     */
                    public List<MultiListBean> getMultiList() {
                        return multi_list;
                    }

                    public void setMultiList(List<MultiListBean> multi_list) {
                        this.multi_list = multi_list;
                    }

                    /**
                     * One part of grouped content. Its names differ from VersionListBean's: here
                     * they are duration, cover and content rather than target_duration,
                     * target_cover_image and target_content, so code moving values between the two
                     * classes must map each name by hand. m3u8_path, target_type and
                     * file_size_byte keep the same names in both.
                     */
                    public static class MultiListBean {

                        public String m3u8_path;
                        public String target_type;
                        public String duration;
                        public String cover;
                        public String content;
                        public String file_size_byte;

                        public String getM3u8Path() {
                            return m3u8_path;
                        }

                        public void setM3u8Path(String m3u8_path) {
                            this.m3u8_path = m3u8_path;
                        }

                        public String getTargetType() {
                            return target_type;
                        }

                        public void setTargetType(String target_type) {
                            this.target_type = target_type;
                        }

                        /**
                         * The duration is a String with no unit fixed by this class, so it must be
                         * parsed before it is used as a number.
                         */
                        public String getDuration() {
                            return duration;
                        }

                        public void setDuration(String duration) {
                            this.duration = duration;
                        }

                        public String getCover() {
                            return cover;
                        }

                        public void setCover(String cover) {
                            this.cover = cover;
                        }

                        public String getContent() {
                            return content;
                        }

                        public void setContent(String content) {
                            this.content = content;
                        }

                        /**
                         * Text value; parse it to a long before adding part sizes together.
                         */
                        public String getFileSizeByte() {
                            return file_size_byte;
                        }

                        public void setFileSizeByte(String file_size_byte) {
                            this.file_size_byte = file_size_byte;
                        }
                    }
                }
            }
        }
    }



}
