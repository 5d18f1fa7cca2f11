// Stand-in for UMP's form-dismissed / update-failure listener (a = called with the FormError, or null).
package c8;

public interface c_2 {
    void a(i_2 error);
}
