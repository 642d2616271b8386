/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (the ShareSDK social sharing library, which is not
 * in the package registries the build uses). A small working replacement: sharing goes through
 * Android's own share chooser (see OnekeyShare), so there is no SDK to start, no cache and no
 * debug log; these calls are harmless no-ops.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void deleteCache() {
    }

    public static void closeDebug() {
    }
}
