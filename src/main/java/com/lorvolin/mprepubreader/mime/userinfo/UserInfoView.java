/*
 * Empty marker interface; the presenter casts every view to UserInfoActivity.
 */
package com.lorvolin.mprepubreader.mime.userinfo;

interface UserInfoView {
}
