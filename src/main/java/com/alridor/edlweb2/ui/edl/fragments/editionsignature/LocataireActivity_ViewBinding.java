/*
 * Looks up the views of a LocataireActivity screen by resource id, stores them in the activity's
 * fields, and attaches focus, text and click listeners that forward events to the activity's
 * handler methods. The constructor does every lookup and all listener wiring in a single pass.
 * unbind reverses it: it clears the activity's view fields and detaches each listener that the
 * constructor attached. The private fields keep the views and TextWatcher instances that received
 * listeners so unbind can remove exactly those; the expected order is one construction followed by
 * at most one unbind.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.alridor.edlweb2.R;

import net.rimoto.intlphoneinput.IntlPhoneInput;

/**
 * Implements Unbinder so the owner can keep this object and release every binding later with a
 * single unbind call.
 */
public class LocataireActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; set to null by unbind, which is how a second unbind call is
   * detected and rejected.
   */
  private LocataireActivity target;

  /**
   * Each *View field holds the untyped reference to a view that got a listener, kept apart from
   * the activity field because unbind nulls the activity's fields before it detaches listeners.
   */
  private View etRepresenteParView;

  private View etTelephoneView;

  private View etMobileView;

  private View etFaxView;

  /**
   * The exact watcher instance is kept because removeTextChangedListener removes by reference; a
   * newly built watcher would not match and the old one would stay attached.
   */
  private TextWatcher etEmailTextWatcher;

  private View etEmailView;

  private TextWatcher etEmailCopieTextWatcher;

  private View etEmailCopieView;

  private View etSiteWebView;

  private View etMotifCongeView;

  /**
   * Only view in this class given a click listener rather than a focus listener.
   */
  private View btnMotifCongeView;

  private TextWatcher etAdr1TextWatcher;

  private View etAdr1View;

  private View etAdr2View;

  private View etAdr3View;

  private TextWatcher etCpTextWatcher;

  private View etCpView;

  private TextWatcher etVilleTextWatcher;

  private View etVilleView;

  private View etPaysView;

  private View etPhoneESignView;

  /**
   * Searches from the window's decor view, so every id is resolved across the whole window
   * content; the activity's content view must already be set or the required lookups fail.
   */
  public LocataireActivity_ViewBinding(LocataireActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Required lookups raise an exception when an id is absent under source, or castView when the
   * found view has another type, so a layout missing any of these ids fails here instead of
   * leaving a null field.
   */
  public LocataireActivity_ViewBinding(final LocataireActivity target, View source) {
    this.target = target;

    // Reused for every view that gets a listener: it is found untyped, cast into the activity
    // field, then saved in the matching *View field for cleanup.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.cardSave = Utils.findRequiredViewAsType(source, R.id.cardSave, "field 'cardSave'", CardView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    // The description string only names the field and handler so a failed lookup reports what was
    // being bound.
    view = Utils.findRequiredView(source, R.id.etRepresentePar, "field 'etRepresentePar' and method 'onEtFocusChange'");
    target.etRepresentePar = Utils.castView(view, R.id.etRepresentePar, "field 'etRepresentePar'", EditText.class);
    etRepresenteParView = view;
    // All 15 focus listeners in this constructor call the same onEtFocusChange, passing the view
    // and the has-focus flag, so the handler must tell the fields apart by the view argument.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    // Views without listeners are found and cast in one step and are not kept in a private field,
    // since unbind has nothing to detach from them.
    target.etRepresenteParQualite = Utils.findRequiredViewAsType(source, R.id.etRepresenteParQualite, "field 'etRepresenteParQualite'", EditText.class);
    target.tilEtRepresenteParQualite = Utils.findRequiredViewAsType(source, R.id.tilEtRepresenteParQualite, "field 'tilEtRepresenteParQualite'", TextInputLayout.class);
    target.tvSiren = Utils.findRequiredViewAsType(source, R.id.tvSiren, "field 'tvSiren'", EditText.class);
    target.tilSiren = Utils.findRequiredViewAsType(source, R.id.tilSiren, "field 'tilSiren'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.etTelephone, "field 'etTelephone' and method 'onEtFocusChange'");
    target.etTelephone = Utils.castView(view, R.id.etTelephone, "field 'etTelephone'", EditText.class);
    etTelephoneView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    target.tilMobile = Utils.findRequiredViewAsType(source, R.id.tilMobile, "field 'tilMobile'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.etMobile, "field 'etMobile' and method 'onEtFocusChange'");
    target.etMobile = Utils.castView(view, R.id.etMobile, "field 'etMobile'", EditText.class);
    etMobileView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.etFax, "field 'etFax' and method 'onEtFocusChange'");
    target.etFax = Utils.castView(view, R.id.etFax, "field 'etFax'", EditText.class);
    etFaxView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    target.tilEmail = Utils.findRequiredViewAsType(source, R.id.tilEmail, "field 'tilEmail'", TextInputLayout.class);
    // etEmail gets two listeners, one for focus and one for text, and both are undone separately
    // in unbind.
    view = Utils.findRequiredView(source, R.id.etEmail, "field 'etEmail', method 'onEtFocusChange', and method 'onEtEmailTextChanged'");
    target.etEmail = Utils.castView(view, R.id.etEmail, "field 'etEmail'", EditText.class);
    etEmailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    // Only afterTextChanged forwards, handing over the Editable with the completed change; the
    // other two callbacks are intentionally empty. Android also fires this for setText calls made
    // in code, so the handler runs when the activity fills the field itself.
    etEmailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onEtEmailTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(etEmailTextWatcher);
    target.tilEmailCopie = Utils.findRequiredViewAsType(source, R.id.tilEmailCopie, "field 'tilEmailCopie'", TextInputLayout.class);
    // The layout id is etEMailCopie while the activity field is etEmailCopie; the id spelling is
    // what must exist in the layout.
    view = Utils.findRequiredView(source, R.id.etEMailCopie, "field 'etEmailCopie', method 'onEtFocusChange', and method 'onEtEmailTextCopieChanged'");
    target.etEmailCopie = Utils.castView(view, R.id.etEMailCopie, "field 'etEmailCopie'", EditText.class);
    etEmailCopieView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    // Same pattern as the email watcher, forwarding the final text of the copy field to
    // onEtEmailTextCopieChanged.
    etEmailCopieTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onEtEmailTextCopieChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(etEmailCopieTextWatcher);
    view = Utils.findRequiredView(source, R.id.etSiteWeb, "field 'etSiteWeb' and method 'onEtFocusChange'");
    target.etSiteWeb = Utils.castView(view, R.id.etSiteWeb, "field 'etSiteWeb'", EditText.class);
    etSiteWebView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    target.layoutSortant = Utils.findRequiredViewAsType(source, R.id.layoutSortant, "field 'layoutSortant'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.etMotifConge, "field 'etMotifConge' and method 'onEtFocusChange'");
    target.etMotifConge = Utils.castView(view, R.id.etMotifConge, "field 'etMotifConge'", EditText.class);
    etMotifCongeView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    // The click handler onBtnMotifCongeClicked takes no arguments, so the clicked view is not
    // passed on.
    view = Utils.findRequiredView(source, R.id.btnMotifConge, "field 'btnMotifConge' and method 'onBtnMotifCongeClicked'");
    target.btnMotifConge = Utils.castView(view, R.id.btnMotifConge, "field 'btnMotifConge'", ImageButton.class);
    btnMotifCongeView = view;
    // ButterKnife's debouncing listener drops a click that arrives while a previous debounced
    // click is still pending, so a rapid double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMotifCongeClicked();
      }
    });
    // Of the three address lines only etAdr1 gets a text watcher; etAdr2 and etAdr3 below only
    // report focus changes.
    view = Utils.findRequiredView(source, R.id.etAdr1, "field 'etAdr1', method 'onEtFocusChange', and method 'onEtAdr1TextChanged'");
    target.etAdr1 = Utils.castView(view, R.id.etAdr1, "field 'etAdr1'", EditText.class);
    etAdr1View = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    etAdr1TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onEtAdr1TextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(etAdr1TextWatcher);
    view = Utils.findRequiredView(source, R.id.etAdr2, "field 'etAdr2' and method 'onEtFocusChange'");
    target.etAdr2 = Utils.castView(view, R.id.etAdr2, "field 'etAdr2'", EditText.class);
    etAdr2View = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.etAdr3, "field 'etAdr3' and method 'onEtFocusChange'");
    target.etAdr3 = Utils.castView(view, R.id.etAdr3, "field 'etAdr3'", EditText.class);
    etAdr3View = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    // Postal code field: focus goes to the shared handler and every completed edit goes to
    // onEtCpTextChanged.
    view = Utils.findRequiredView(source, R.id.etCp, "field 'etCp', method 'onEtFocusChange', and method 'onEtCpTextChanged'");
    target.etCp = Utils.castView(view, R.id.etCp, "field 'etCp'", EditText.class);
    etCpView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    etCpTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onEtCpTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(etCpTextWatcher);
    // City field follows the same two-listener pattern, forwarding completed edits to
    // onEtVilleTextChanged.
    view = Utils.findRequiredView(source, R.id.etVille, "field 'etVille', method 'onEtFocusChange', and method 'onEtVilleTextChanged'");
    target.etVille = Utils.castView(view, R.id.etVille, "field 'etVille'", EditText.class);
    etVilleView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    etVilleTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onEtVilleTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(etVilleTextWatcher);
    view = Utils.findRequiredView(source, R.id.etPays, "field 'etPays' and method 'onEtFocusChange'");
    target.etPays = Utils.castView(view, R.id.etPays, "field 'etPays'", EditText.class);
    etPaysView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    // These TextInputLayout wrappers are looked up after their inner EditTexts; order is
    // irrelevant because every lookup searches the same source tree.
    target.tilAdr1 = Utils.findRequiredViewAsType(source, R.id.tilAdr1, "field 'tilAdr1'", TextInputLayout.class);
    target.tilCp = Utils.findRequiredViewAsType(source, R.id.tilCp, "field 'tilCp'", TextInputLayout.class);
    target.tilVille = Utils.findRequiredViewAsType(source, R.id.tilVille, "field 'tilVille'", TextInputLayout.class);
    target.layoutIntlPhone = Utils.findRequiredViewAsType(source, R.id.layoutIntlPhone, "field 'layoutIntlPhone'", LinearLayout.class);
    target.tilPhoneESign = Utils.findRequiredViewAsType(source, R.id.tilPhoneESign, "field 'tilPhoneESign'", TextInputLayout.class);
    // The view under this id must be an IntlPhoneInput, not an EditText, or castView throws; the
    // focus listener is set on that widget itself.
    view = Utils.findRequiredView(source, R.id.etPhoneESign, "field 'etPhoneESign' and method 'onEtFocusChange'");
    target.etPhoneESign = Utils.castView(view, R.id.etPhoneESign, "field 'etPhoneESign'", IntlPhoneInput.class);
    etPhoneESignView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared before any work, so a repeated unbind
    // hits the null check and throws IllegalStateException instead of clearing twice.
    LocataireActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields releases its references to the layout; any activity code
    // that reads these fields after unbind will see null.
    target.toolbar = null;
    target.cardSave = null;
    target.scrollView = null;
    target.tvName = null;
    target.etRepresentePar = null;
    target.etRepresenteParQualite = null;
    target.tilEtRepresenteParQualite = null;
    target.tvSiren = null;
    target.tilSiren = null;
    target.etTelephone = null;
    target.tilMobile = null;
    target.etMobile = null;
    target.etFax = null;
    target.tilEmail = null;
    target.etEmail = null;
    target.tilEmailCopie = null;
    target.etEmailCopie = null;
    target.etSiteWeb = null;
    target.layoutSortant = null;
    target.etMotifConge = null;
    target.btnMotifConge = null;
    target.etAdr1 = null;
    target.etAdr2 = null;
    target.etAdr3 = null;
    target.etCp = null;
    target.etVille = null;
    target.etPays = null;
    target.tilAdr1 = null;
    target.tilCp = null;
    target.tilVille = null;
    target.layoutIntlPhone = null;
    target.tilPhoneESign = null;
    target.etPhoneESign = null;

    // Listeners are detached through the saved *View references, since the activity fields were
    // already nulled above; each reference is then dropped too.
    etRepresenteParView.setOnFocusChangeListener(null);
    etRepresenteParView = null;
    etTelephoneView.setOnFocusChangeListener(null);
    etTelephoneView = null;
    etMobileView.setOnFocusChangeListener(null);
    etMobileView = null;
    etFaxView.setOnFocusChangeListener(null);
    etFaxView = null;
    ((TextView) etEmailView).removeTextChangedListener(etEmailTextWatcher);
    // The watcher is removed using the same instance that was added, then released; the focus
    // listener on the same view is cleared next.
    etEmailTextWatcher = null;
    etEmailView.setOnFocusChangeListener(null);
    etEmailView = null;
    ((TextView) etEmailCopieView).removeTextChangedListener(etEmailCopieTextWatcher);
    // Copy email field: watcher removed first, then its focus listener, mirroring the email field
    // above.
    etEmailCopieTextWatcher = null;
    etEmailCopieView.setOnFocusChangeListener(null);
    etEmailCopieView = null;
    etSiteWebView.setOnFocusChangeListener(null);
    etSiteWebView = null;
    etMotifCongeView.setOnFocusChangeListener(null);
    etMotifCongeView = null;
    // Clearing the click listener releases the debouncing listener that refers to the activity
    // through target.
    btnMotifCongeView.setOnClickListener(null);
    btnMotifCongeView = null;
    ((TextView) etAdr1View).removeTextChangedListener(etAdr1TextWatcher);
    etAdr1TextWatcher = null;
    etAdr1View.setOnFocusChangeListener(null);
    etAdr1View = null;
    etAdr2View.setOnFocusChangeListener(null);
    etAdr2View = null;
    etAdr3View.setOnFocusChangeListener(null);
    etAdr3View = null;
    ((TextView) etCpView).removeTextChangedListener(etCpTextWatcher);
    // Postal code watcher removed by reference before its focus listener is cleared.
    etCpTextWatcher = null;
    etCpView.setOnFocusChangeListener(null);
    etCpView = null;
    ((TextView) etVilleView).removeTextChangedListener(etVilleTextWatcher);
    // City watcher removed by reference, then its focus listener cleared.
    etVilleTextWatcher = null;
    etVilleView.setOnFocusChangeListener(null);
    etVilleView = null;
    etPaysView.setOnFocusChangeListener(null);
    etPaysView = null;
    // Last listener detached; after this no view bound here calls back into the activity.
    etPhoneESignView.setOnFocusChangeListener(null);
    etPhoneESignView = null;
  }
}
