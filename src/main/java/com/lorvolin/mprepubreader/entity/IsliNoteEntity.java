/*
 * StatusBean, VersionsBean, TargetsBean, MultiContentBean and MultiListBean nest to mirror the
 * JSON layers, each with public fields and getters. A caller walks status, then versions, then
 * targets, then multi_content and its multi_list. Gson leaves any level null when its key is
 * absent, so each step needs a null check.
 */
package com.lorvolin.mprepubreader.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The versions of an ISLI note as the server returns them (parsed with Gson): status, its
 * versions, their targets, and a group target's multi_content list. The list items are sent
 * in intents, so they are Serializable.
 */
public class IsliNoteEntity {

    /**
     * Root of the tree, and null when the response has no status key.
     */
    public StatusBean status;

    public StatusBean getStatus() {
        return status;
    }

    /**
     * The beans are static nested classes, so each one can be created on its own without an
     * enclosing instance.
     */
    public static class StatusBean {
        public List<VersionsBean> versions;

        public List<VersionsBean> getVersions() {
            return versions;
        }

        public static class VersionsBean {
            public List<TargetsBean> targets;

            public List<TargetsBean> getTargets() {
                return targets;
            }

            public static class TargetsBean {
                public MultiContentBean multi_content;

                public MultiContentBean getMulti_content() {
                    return multi_content;
                }

                /**
                 * Of all the levels, only this bean and MultiListBean are Serializable. The outer
                 * beans are not, so only this subtree can be passed on through serialization.
                 */
                public static class MultiContentBean implements Serializable {
                    public List<MultiListBean> multi_list;

                    public List<MultiListBean> getMulti_list() {
                        return multi_list;
                    }

                    /** One item of a group target, with the single-target media fields. */
                    public static class MultiListBean implements Serializable {
                        /**
                         * m3u8_path, duration and file_size_byte are kept as strings, as they
                         * arrive. Any numeric use of duration or file_size_byte needs parsing
                         * first.
                         */
                        public String m3u8_path;
                        public String target_type;
                        public String duration;
                        public String cover;
                        public String content;
                        public String file_size_byte;

                        public String getM3u8_path() {
                            return m3u8_path;
                        }

                        public String getTarget_type() {
                            return target_type;
                        }

                        public String getDuration() {
                            return duration;
                        }

                        public String getCover() {
                            return cover;
                        }

                        public String getContent() {
                            return content;
                        }

                        public String getFile_size_byte() {
                            return file_size_byte;
                        }
                    }
                }
            }
        }
    }
}
