// Stand-in for the Android support library's @Nullable, which the registries reached here do not
// serve: a marker with no behaviour.
package android.support.annotation;

public @interface Nullable {
}
