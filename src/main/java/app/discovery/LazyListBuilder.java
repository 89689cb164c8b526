/*
 * Registers the device rows with a lazy column scope as one interval covering the whole list.
 * invoke wraps the items, saved ids and pick callback in a LazyItemContent, combines it with two
 * per-item lambdas into one f_2 interval, and appends that interval to the scope's interval list.
 */
package app.discovery;

import java.util.List;
import java.util.Set;

import A.Q_2;

import A.l_2;

import app.camera.ConfigLambdas;

import app.ui.dispatch.StringFormat;

import m.t_2;

import r.g_2;

import r.f_2;

import s.h_2;

import K.d_2;

import S2.j_2;

import E2.z_2;

/**
 * Adds one lazy list interval holding all items.
 */
public final class LazyListBuilder implements R2.c_2 {
    public final List items;
    public final Set savedIds;
    public final R2.c_2 onPick;

    public LazyListBuilder(List items, Set savedIds, R2.c_2 onPick) {
        this.items = items;
        this.savedIds = savedIds;
        this.onPick = onPick;
    }

    @Override
    public final Object invoke(Object scopeArg) {
        g_2 scope = (g_2) scopeArg;
        j_2.e("$this$LazyColumn", scope);
        ConfigLambdas lambdas = new ConfigLambdas(18);
        List items = this.items;
        int size = items.size();
        t_2 mappedLambda = new t_2(lambdas, 22, items);
        Q_2 indexLambda = new Q_2(7, items);
        LazyItemContent content = new LazyItemContent(items, this.savedIds, this.onPick);
        Q.c_2 composable = new Q.c_2(content, true, -632812321);
        f_2 interval = new f_2(mappedLambda, indexLambda, composable);
        l_2 intervals = scope.a;
        intervals.getClass();
        // The check runs before any change to intervals, so a throw leaves i_3 and the entry list
        // as they were.
        if (size < 0) {
            String message = StringFormat.concatValue(size, "size should be >=0, but was ");
            throw new IllegalArgumentException(message.toString());
        }
        // An empty list adds no entry and leaves i_3 unchanged. Otherwise the entry starts at the
        // current i_3: for example, i_3 = 5 and size 3 give an entry starting at 5 and move i_3 to
        // 8.
        if (size != 0) {
            h_2 entry = new h_2(intervals.i_3, size, interval);
            intervals.i_3 += size;
            ((d_2) intervals.j).b(entry);
        }
        return z_2.a;
    }
}
