// Stand-in for Google Mobile Ads' RequestConfiguration.PublisherPrivacyPersonalizationState.
package t4;

public enum s_2 {
    DEFAULT
}
