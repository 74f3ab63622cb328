package app.touch;

import f.e0_2;

import qd.c_2;
import qd.d_2;

import td.f_2;

// No-op listener; subclasses override only the callbacks they need.
public class EmptyDragCallback implements f_2 {

    @Override
    public void f(@e0_2 qd.f_2 layout) {

    }

    @Override
    public void q(@e0_2 qd.f_2 layout) {

    }

    /**
     * Header and footer drag progress is dropped here; a subclass that tracks percent or offset
     * must override g or k itself.
     */
    @Override
    public void g(c_2 layout, boolean isDragging, float percent,
                  int offset, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void k(d_2 layout, boolean isDragging, float percent,
                  int offset, int footerHeight, int maxDragHeight) {

    }

    @Override
    public void r(c_2 layout, int headerHeight, int extendHeight) {

    }

    @Override
    public void l(c_2 layout, boolean b) {

    }

    @Override
    public void n(c_2 layout, int headerHeight, int extendHeight) {

    }

    @Override
    public void j(d_2 layout, int footerHeight, int extendHeight) {

    }

    @Override
    public void o(d_2 layout, boolean b) {

    }

    @Override
    public void m(d_2 layout, int footerHeight, int extendHeight) {

    }

    /**
     * State transitions are ignored; override this to react to the old and new state.
     */
    @Override
    public void b(@e0_2 qd.f_2 layout, @e0_2 rd.b_2 oldState, @e0_2 rd.b_2 newState) {

    }
}
