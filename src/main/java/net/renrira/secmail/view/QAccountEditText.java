package net.renrira.secmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.store.LocalAccountStore;

import java.util.ArrayList;
import java.util.List;

import net.renrira.secmail.R;

/**
 * 360 account field: an auto-complete input that suggests the accounts that logged in before on
 * this device, with a clear button.
 */
public class QAccountEditText extends LinearLayout {
	/**
	 * The store the 360 account screens save logged-in accounts to.
	 */
	private static final String ACCOUNTS_PREFS = "qihoo360_accounts_ui";

	AutoCompleteTextView accountInput;
	View clearButton;
	boolean hasSavedAccount;
	String savedAccount;
	List history;
	OnAccountClearListener clearListener;
	OnDropdownItemListener itemListener;
	String lastText = "";
	ArrayAdapter adapter;
	List suggestions = new ArrayList();
	boolean dropDownWidthSet;

	public QAccountEditText(Context context) {
		super(context);
		init(context);
	}

	public QAccountEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.qihoo_accounts_qaet_view, this, true);
		accountInput = (AutoCompleteTextView) findViewById(R.id.qaet_autoComplete);
		clearButton = findViewById(R.id.qaet_delete);
		history = loadHistory(context);
		accountInput.addTextChangedListener(new AccountTextWatcher(this, context));
		accountInput.setOnFocusChangeListener(new AccountFocusListener(this));
		accountInput.setOnItemClickListener(new AccountItemClickListener(this));
		clearButton.setOnClickListener(new AccountClearClickListener(this, context));
	}

	private List loadHistory(Context context) {
		List list = new ArrayList();
		LocalAccountStore store = new LocalAccountStore();
		store.setPrefsName(ACCOUNTS_PREFS);
		QihooAccount[] accounts = store.loadAll(context);
		if (accounts != null) {
			for (QihooAccount account : accounts) {
				list.add(new AccountEntry(this, account.username, 1));
			}
		}
		return list;
	}

	/**
	 * Drops an account from the suggestions, e.g. after the user cleared it from the field.
	 */
	final void removeHistory(String address) {
		for (int i = history.size() - 1; i >= 0; i--) {
			if (((AccountEntry) history.get(i)).address.equals(address))
				history.remove(i);
		}
	}

	/**
	 * Rebuilds the suggestions for the typed text: the known accounts that start with it.
	 */
	final void updateSuggestions(String text) {
		suggestions = new ArrayList();
		if (text.length() == 0)
			return;
		for (int i = 0; i < history.size(); i++) {
			String address = ((AccountEntry) history.get(i)).address;
			if (address != null && address.startsWith(text) && !address.equals(text))
				suggestions.add(address);
		}
	}

	final void clearSavedAccount() {
		hasSavedAccount = false;
		savedAccount = null;
	}

	public final CharSequence getAccount() {
		return accountInput.getText();
	}

	/**
	 * Fills the field with an account handed to the screen; clearing that same text later forgets
	 * it.
	 */
	public final void setAccount(String account) {
		hasSavedAccount = account != null;
		savedAccount = account;
		accountInput.setText(account);
		if (account != null)
			accountInput.setSelection(account.length());
	}

	public final void setDropDownWidth(int width) {
		accountInput.setDropDownWidth(width);
		dropDownWidthSet = true;
	}

	public final void setDropDownHeight(int height) {
		accountInput.setDropDownHeight(height);
	}

	public final EditText getEditText() {
		return accountInput;
	}
}
