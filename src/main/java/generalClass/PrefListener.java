/*
 * Opens the screen for a chosen preference entry. A dialog click passes its item index as a list
 * position with source "sdk", while the game side calls redirectActivity(adapter, id), which looks
 * the entry up by id with source "game". An entry with id "0" opens password change, as a fragment
 * for "sdk" or as LoginActivity with a "from"="game" extra for "game". Other entries of type "2"
 * open PlatformActivity with their url and title. setPrefAdapter must be called before any click,
 * since every lookup and getContext go through the adapter.
 */
package generalClass;

import SDKList.PrefList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.syvinia.loginsdk.LoginActivity;
import com.syvinia.preferences.ChangePasswordFragment;
import com.syvinia.preferences.PlatformActivity;
import com.syvinia.preferences.PrefAdapter;

import java.util.LinkedList;

public class PrefListener implements
        AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnClickListener {
    private PrefAdapter prefAdapter;

    public void setPrefAdapter(PrefAdapter prefAdapter){
        this.prefAdapter = prefAdapter;
    }

    public PrefAdapter getPrefAdapter(){
        return prefAdapter;
    }

    public LinkedList<PrefList> getPrefList(){
        return getPrefAdapter().getPrefList();
    }

    public PrefList getPrefList(int position){
        return getPrefAdapter().getPrefList(position);
    }

    public Context getContext() {
        return prefAdapter.getGameSDK().getContext();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog item index is the list position; the "0" id argument is not used on the "sdk"
        // path.
        redirectActivity(i, "sdk", "0");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void redirectActivity(PrefAdapter prefAdapter, String from) {
        setPrefAdapter(prefAdapter);
        // The caller's string is passed as the id to match, and position 0 is not used on the
        // "game" path. For example, redirectActivity(adapter, "0") finds the entry whose id is
        // "0".
        redirectActivity(0, "game", from);
    }

    public void redirectActivity(int position, String from, String id) {
        PrefList prefList;
        if("sdk".equals(from)) {
            prefList = getPrefList(position);
        } else if("game".equals(from)) {
            prefList = getPrefList().stream()
                    .filter(i -> id.equals(i.getId()))
                    .findFirst().orElse(null);
        } else {
            prefList = null;
        }

        // An unknown source or an id with no matching entry does nothing.
        if (prefList == null) {
            return ;
        }

        final String type = prefList.getType();
        final String _id = prefList.getId();
        final String url = prefList.getUrl();
        final String title = prefList.getText();

        switch (_id) {
            case "0":
                redirect(new ChangePasswordFragment(), from);
                break;
            default:
                // Entries of any type other than "2" take no action.
                if (type.equals("2")) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PlatformActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    getContext().startActivity(intent);
                }
                break;
        }
    }

    private void redirect(Fragment fragment, String from) {
        if("sdk".equals(from)){
            getPrefAdapter().getGameSDK().getRedirect().redirectToFragment(
                    fragment,
                    MResource.getIdByName(getContext(),"id", "content_frame"),
                    "ChangePasswordFragment"
            );
        }  else if("game".equals(from)) {
            // The "from" extra tells LoginActivity that the request came from the game.
            Intent intent = new Intent();
            intent.setClass(getContext(), LoginActivity.class);
            intent.putExtra("from", "game");
            getContext().startActivity(intent);
        }
    }
}
