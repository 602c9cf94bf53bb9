package generalClass;

import android.content.Context;

/**
 * 依名称取得资源 id
 *
 * @package generalClass
 */
public class MResource {

    /**
     * Returns 0 when the package has no resource of that type and name.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
