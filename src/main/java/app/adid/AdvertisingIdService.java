package app.adid;

import android.os.IInterface;

/**
 * 广告 ID 服务的最小接口标记。
 */
public interface AdvertisingIdService extends IInterface {
}
