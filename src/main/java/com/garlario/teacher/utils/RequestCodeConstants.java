package com.garlario.teacher.utils;

/**
 * 定义 ActivityForResult RequestCode常量
 */
public class RequestCodeConstants {
    /// <summary>
    /// 手机上已存在图片的 浏览请求码
    /// </summary>
    public static final int REQUEST_LOCAL_PHOTOS_BROWSER = 1;
    /// <summary>
    /// 拍照的 请求码
    /// </summary>
    public static final int REQUEST_IMAGE_CAPTURE = 2;
    /// <summary>
    /// 上传图片的 请求码
    /// </summary>
    public static final int REQUEST_UPLOAD_IMAGE = 3;
    /// <summary>
    /// 附近的 地理位置请求码
    /// </summary>
    public static final int REQUEST_NEARBY_LOCATION_CODE = 4;
    /// <summary>
    /// 获取内容 获取图片的 请求码
    /// </summary>
    public static final int REQUEST_GET_CONTENT_IMAGE = 5;

    public static final int REQUEST_REMIND_PEOPLE_CODE = 6;// 提醒所有人 请求码
    /// <summary>
    /// Chat的 请求码
    /// </summary>
    public static final int REQUEST_CHAT_CODE = 7;//聊天 请求码

    public static final int REQUEST_ROOM_CODE = 8;//聊天室的 请求码

    /// <summary>
    /// 获取内容 获取视频的 请求码
    /// </summary>
    public static final int REQUEST_GET_CONTENT_VIDEO = 9;
    /// <summary>
    /// 录制视频的 请求码
    /// </summary>
    public static final int REQUEST_VIDEO_CAPTURE = 10;


    /**
     * Codes 1 to 11 differ so a single onActivityResult can tell the requests apart; a new code
     * should not reuse one.
     */
    public static final int REQUEST_LOCATION_MAP = 11;
    /**
     * -1 has the same value as Activity.RESULT_OK, so it reads as success wherever it is compared
     * with a result code.
     */
    public static final int REQUEST_Delete = -1;
}
