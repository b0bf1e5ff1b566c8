/**
 * Animator holding one value. setAngle clamps its input at 4000, maps it to params[0], puts value
 * in params[1] and updates.
 */
public final class Slider extends Animator {
    public short value;

    public final void setAngle(int degrees, int unused) {
        if (degrees > 4000)
            degrees = 4000;
        int rad = (degrees << 16);
        rad = (int) ((long) rad * 66 >> 16);
        // 16.16 定点多项式
        rad = -34865152 + (int) ((long) 52297728 * rad >> 16)
            + (int) ((long) (int) ((long) (int) ((long) 32768 * -13074432 >> 16) * rad >> 16) * rad >> 16) >> 16;

        while (rad > 0) {
            rad -= 532;
        }
        params[0] = (short) rad;
        params[1] = value;
        Animator.update(this);
    }

    public Slider(int value) {
        this.value = (short) value;
        kind = 0;
        count = 1;
    }
}
