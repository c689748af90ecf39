package start;

/**
 * At times the start opens its start feature (Home) a second time, in a MainActivityContainer over the screen it shows:
 * MainMenuTypeThree.handleFeatureIntent opens the feature_json the splash hands it whenever FeatureConfig.isFeatureActive
 * finds it, and whether the splash has the start feature by then depends on timing (left to the start's developers).
 */
final class StartFeature {

    private StartFeature() {
    }

    /** Goes back from that second Home screen, if it is on top. */
    static void backFromStartFeature(AppHost host) {
        if (host.topActivity() != null && "MainActivityContainer".equals(host.topActivity().getClass().getSimpleName())
                && host.texts().contains("AppCompatTextView: Home"))
            host.step("back");
    }
}
