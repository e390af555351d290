/*
 * Builds the About screen. It inflates its layout and fills the punchline and app name from string
 * resources. It then shows the installed package's versionName, which it reads through the
 * PackageManager. If the package lookup fails, the stack trace is printed and the version text
 * keeps whatever the layout gives it.
 */
package air.com.fabricemontfort.alphagramr.ui.about;

import air.com.fabricemontfort.alphagramr.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {


    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_about, container, false);

        TextView tv_about_punchline = (TextView) root.findViewById(R.id.text_about_punchline);
        tv_about_punchline.setText(getResources().getString(R.string.about_punchline));

        TextView tv_about_appname = (TextView) root.findViewById(R.id.text_about_appname);
        tv_about_appname.setText(getResources().getString(R.string.app_name));

        try {
            Context context = getActivity();
            // Flag 0 asks for no extra package details, since only versionName is read.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            TextView tv_about_appversion = (TextView) root.findViewById(R.id.text_about_appversion);
            tv_about_appversion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return root;
    }
}
