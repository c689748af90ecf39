package ecommerce_503.android.app.fragments;

/**
 * The add-to-cart click listener's callback that UserProfileFragment$AddToCartClickListener$1$1
 * belongs to; it only carries the click listener, through which that callback reaches the fragment.
 */
class UserProfileFragment$AddToCartClickListener$1
{
    final UserProfileFragment.AddToCartClickListener clickListener;

    UserProfileFragment$AddToCartClickListener$1(UserProfileFragment.AddToCartClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
