/*
 * Shows a list of third-party libraries and their licenses. Tapping a row's name opens the library
 * page, and tapping its license label opens the license text, both in PrivacyPolicyActivity with a
 * "title" and a "url" extra. Four parallel static arrays share one index per library, so entry i
 * of libraryNames, licenseTypes, libraryUrls and licenseUrls all describe the same library.
 * getCount takes its size from libraryNames alone, so all four arrays must keep the same length
 * and order. onCreate attaches LibraryAdapter to the list, and getView binds each row and wires
 * both click handlers with that row's position.
 */
package com.solvevik.zalroza.ritto.setting;

import app.support.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.activities.PrivacyPolicyActivity;

import app.session.BaseActivity;

public class OpenSourceLicenseActivity extends BaseActivity {
    /**
     * Row labels; this array's length sets the row count, so a new library must be appended to all
     * four arrays at the same index.
     */
    public static final String[] libraryNames = {
            "androidx.annotation:annotation ",
            "androidx.fragment:fragment",
            "com.google.code.gson",
            "com.huawei.hms:push",
            "androidx.multidex:multidex",
            "junit:junit",
            "androidx.test:runner",
            "com.android.support:support-v4",
            "com.google.crypto.tink:tink-android",
            "com.google.firebase:firebase-bom",
            "org.bouncycastle:bcprov-jdk15o",
            "androidx.appcompat:appcompat",
            "zxing",
            "pjsip",
            "openssl",
            "openh264"
    };

    /**
     * License label shown beside each name, matched by index: index 5 pairs the sixth name with
     * "EPL 1.0".
     */
    public static final String[] licenseTypes = {
            "Apache 2.0",
            "Apache 2.0",
            "Apache 2.0",
            "Apache 2.0",
            "Apache 2.0",
            "EPL 1.0",
            "Apache 2.0",
            "Apache 2.0",
            "Apache 2.0",
            "Apache 2.0",
            "BouncyCastle",
            "Apache 2.0",
            "Apache 2.0",
            "Dual-License",
            "Apache 2.0",
            "BSD 2"
    };

    /**
     * Page opened when a name is tapped; a null or empty entry at an index shows a toast instead
     * of opening anything.
     */
    public static final String[] libraryUrls = {
            "https://mvnrepository.com/artifact/androidx.annotation/annotation/1.0.0",
            "https://mvnrepository.com/artifact/androidx.fragment/fragment/1.1.0",
            "https://mvnrepository.com/artifact/com.google.code.gson/gson/2.8.5",
            "https://developer.huawei.com/consumer/en/doc/development/HMSCore-Library/android-sdk-download-0000001050986071",
            "https://mvnrepository.com/artifact/androidx.multidex/multidex/2.0.1",
            "https://mvnrepository.com/artifact/junit/junit/4.12",
            "https://mvnrepository.com/artifact/androidx.test/runner/1.2.0",
            "https://mvnrepository.com/artifact/com.android.support/support-v4/28.0.0",
            "https://mvnrepository.com/artifact/com.google.crypto.tink/tink-android/1.3.0-rc1",
            "https://mvnrepository.com/artifact/com.google.firebase/firebase-bom/26.0.0",
            "https://mvnrepository.com/artifact/org.bouncycastle/bcprov-jdk15on/1.69",
            "https://mvnrepository.com/artifact/androidx.appcompat/appcompat/1.1.0",
            "https://mvnrepository.com/artifact/com.google.zxing/core/3.4.1",
            "https://blog.pjsip.org/2020/02/14/pjsip-version-2-10-is-released-with-vp8-and-vp9-video-codec-support/",
            "https://www.openssl.org/",
            "https://github.com/cisco/openh264"
    };

    /**
     * Page opened when a license label is tapped; the same null-or-empty rule as libraryUrls
     * applies.
     */
    public static final String[] licenseUrls = {
            "http://www.apache.org/licenses/LICENSE-2.0.txt",
            "http://www.apache.org/licenses/LICENSE-2.0.txt",
            "http://www.apache.org/licenses/LICENSE-2.0.txt",
            "http://www.apache.org/licenses/LICENSE-2.0.txt",
            "http://www.apache.org/licenses/LICENSE-2.0.txt",
            "http://www.eclipse.org/legal/epl-v10.html",
            "http://www.apache.org/licenses/LICENSE-2.0.txt",
            "http://www.apache.org/licenses/LICENSE-2.0.txt",
            "http://www.apache.org/licenses/LICENSE-2.0.txt",
            "http://www.apache.org/licenses/LICENSE-2.0.txt",
            "https://www.bouncycastle.org/licence.html",
            "http://www.apache.org/licenses/LICENSE-2.0.txt",
            "https://www.apache.org/licenses/LICENSE-2.0.txt",
            "https://www.pjsip.org/licensing.htm",
            "https://www.openssl.org/source/license.html",
            "https://github.com/cisco/openh264/blob/master/LICENSE"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, which otherwise return
        // null.
        setContentView(R.layout.activity_open_source_license);
        ((ListView)findViewById(R.id.library_list)).setAdapter(new LibraryAdapter(this));

        ((TextView)findViewById(R.id.menu_title_text)).setText(R.string.open_source_license);

        // The back arrow closes only this screen.
        findViewById(R.id.set_back).setOnClickListener(view -> onBackClicked(view));
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * An inner (non-static) class, so it can call getString, getResources and startActivity of the
     * enclosing activity while reading the outer static arrays by position.
     */
    public class LibraryAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Context context;

        public LibraryAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count comes only from libraryNames; if another parallel array were shorter,
            // getView would throw ArrayIndexOutOfBoundsException at the first missing index.
            return libraryNames.length;
        }

        /**
         * Rows are addressed by position alone, so no item object or id is supplied here or in
         * getItemId.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: a freshly inflated row caches its child views in its tag, and a
            // recycled row reads them back. Every value below is therefore set on each call,
            // because a recycled row still carries the previous row's values.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_library_license, null);

                holder.nameText = (TextView) convertView.findViewById(R.id.item_library_name);
                holder.versionText = (TextView) convertView.findViewById(R.id.item_library_version);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.item_ll_library);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Even positions (0, 2, 4…) get white and odd ones grey; both branches set the colour
            // so a recycled row never keeps the other shade.
            if (position % 2 == 0) {
                holder.layout.setBackgroundResource(R.color.white);
            } else {
                holder.layout.setBackgroundResource(R.color.light_grey);
            }

            holder.nameText.setText(libraryNames[position]);
            // ORing in the underline flag keeps the paint's existing flags and marks the text as
            // tappable; repeating it on a recycled view changes nothing.
            holder.nameText.getPaint().setFlags(holder.nameText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);     // 下划线

            holder.versionText.setText(licenseTypes[position]);
            holder.versionText.getPaint().setFlags(holder.versionText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // Listeners are replaced on every bind so the captured position is the current row's,
            // not that of the row the view was first built for.
            holder.nameText.setOnClickListener((view) -> {
                openLicenseUrl(position, view);
            });

            holder.versionText.setOnClickListener((view) -> {
                openLicenseText(position, view);
            });

            return convertView;
        }

        /**
         * Looks up the library page by position and opens it in PrivacyPolicyActivity titled with
         * the library name; the view argument is not used.
         */
        public final void openLicenseUrl(int position, View view) {
            String url = libraryUrls[position];
            if ((null == url) || url.equals("")) {
                ToastUtils.showToastText(context, getString(R.string.no_information_tip), Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                intent.putExtra("title", libraryNames[position]);

                // Index 3 gets a locale-dependent page: a fixed alternative URL when the language
                // is "de", otherwise the array entry. Reordering the arrays would move this
                // special case to a different library.
                if (position == 3) {   //huawei
                    String lang = getResources().getConfiguration().locale.getLanguage();
                    if (lang.equals("de")) {
                        intent.putExtra("url", "https://developer.huawei.com/consumer/de/doc/development/HMSCore-Library/android-sdk-download-0000001050986071");
                    } else {
                        intent.putExtra("url", libraryUrls[position]);
                    }
                } else {
                    intent.putExtra("url", libraryUrls[position]);
                }

                startActivity(intent);
            }
        }

        /**
         * Opens the license text at the same index; unlike openLicenseUrl, the title is the
         * generic license_title string rather than the library name.
         */
        public final void openLicenseText(int position, View view) {
            String url = licenseUrls[position];
            if ((null == url) || url.equals("")) {
                ToastUtils.showToastText(context, getString(R.string.no_information_tip), Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                intent.putExtra("title", getString(R.string.license_title));
                intent.putExtra("url", licenseUrls[position]);

                startActivity(intent);
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView nameText;          // library name
        public TextView versionText;       // license type
        /**
         * Row container whose background alternates by position.
         */
        public LinearLayout layout;
    }
}
