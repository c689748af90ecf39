/*
 * Holds the views of the edit profile form as public final fields, which a concrete binding fills
 * once through the protected constructor. Callers then reach each view directly. The constructor
 * passes the binding component, root and local field count to ViewDataBinding and stores every
 * view as given. With no setters, the set of views stays fixed for the life of the binding.
 */
package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Data binding base for the edit profile form: the name, email and password fields and the
 * update button.
 */
public abstract class FragmentEditProfileInfoBinding extends ViewDataBinding {
  @NonNull
  public final View focusHolder;

  @NonNull
  public final Button buttonUpdate;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final EditText editFirstName;

  @NonNull
  public final EditText editLastName;

  /**
   * Unlike the other three text fields, the password field has no TextInputLayout field kept with
   * it here.
   */
  @NonNull
  public final EditText editPassword;

  @NonNull
  public final TextInputLayout inputLayoutEmail;

  @NonNull
  public final TextInputLayout inputLayoutFirstName;

  @NonNull
  public final TextInputLayout inputLayoutLastName;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The views are matched by position, so adding a view means inserting it at the same place here
   * and in every subclass call.
   */
  protected FragmentEditProfileInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View focusHolder,
      Button buttonUpdate,
      EditText editEmail,
      EditText editFirstName,
      EditText editLastName,
      EditText editPassword,
      TextInputLayout inputLayoutEmail,
      TextInputLayout inputLayoutFirstName,
      TextInputLayout inputLayoutLastName,
      ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.focusHolder = focusHolder;
    this.buttonUpdate = buttonUpdate;
    this.editEmail = editEmail;
    this.editFirstName = editFirstName;
    this.editLastName = editLastName;
    this.editPassword = editPassword;
    this.inputLayoutEmail = inputLayoutEmail;
    this.inputLayoutFirstName = inputLayoutFirstName;
    this.inputLayoutLastName = inputLayoutLastName;
    this.progressBar = progressBar;
  }
}
