/*
 * Backs the welcome screen with stored preference values. start() reads the saved terms flag and
 * sends the view to the permission check or the privacy dialog. readTerms holds the checkbox state
 * in memory until saveTermsRead writes it. isLoggedIn reads the current credentials, and
 * isFirstEnter reads a stored first-entry flag.
 */
package app.welcome;

import app.support.CryptoUtil;
import app.support.SpUtils;
import zalroza.settings.AccountInfo;
import zalroza.settings.SettingsStore;
import app.storage.StorageProvider;

import android.content.Context;
import android.text.TextUtils;

public class WelcomeModelImpl implements WelcomeModel {
    public Context context;
    public WelcomeView view;
    public StorageProvider store;
    public boolean readTerms;

    public WelcomeModelImpl(Context context, WelcomeView view) {
        this.context = context;
        this.view = view;
        // Registers itself with the view during construction, which is how the fragment gets its
        // model.
        view.onResult(this);
    }

    @Override
    public void initialize() {
        store = StorageProvider.getProvider(context);
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isLoggedIn() {
        final AccountInfo account = new SettingsStore(context).getCurrentCredentials();
        // Counts as logged in only when credentials exist and their password is non-empty.
        return account != null && !TextUtils.isEmpty(account.password);
    }

    @Override
    public void setReadTerms(boolean readTerms) {
        this.readTerms = readTerms;
    }

    @Override
    public boolean isFirstEnter() {
        final String rawValue = CryptoUtil.decryptQuietly(SpUtils.readValue(context, "first_enter"));
        // A missing or empty stored value counts as a first entry.
        if (TextUtils.isEmpty(rawValue)) {
            return true;
        }
        // Any value other than "true", ignoring case, means this is not a first entry.
        return Boolean.parseBoolean(rawValue);
    }

    @Override
    public void saveTermsRead() {
        SpUtils.saveValue(context, "read_terms", Boolean.toString(readTerms));
    }

    @Override
    public void start() {
        // Any decrypted value other than "true", ignoring case, shows the privacy dialog instead.
        if (Boolean.parseBoolean(CryptoUtil.decryptQuietly(SpUtils.readValue(context, "read_terms")))) {
            view.checkAndRequestPermissions();
            return;
        }
        view.showPrivacyDialog();
    }
}
