// Stand-in for androidx.core's Consumer: androidx.core is an AAR, which this plain Maven build cannot put on the
// class path; only this interface is used.
package androidx.core.util;

public interface Consumer<T> {
	void accept(T t);
}
