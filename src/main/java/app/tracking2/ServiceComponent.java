/*
 * Empty marker type that the service's generated component is cast to.
 */
package app.tracking2;

public interface ServiceComponent {
}
