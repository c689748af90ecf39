/*
 * Emits team-presence avatars, then an expectations component only for non-null text, under the
 * given composer and modifier. Defaulted arguments are resolved first from the defaults bitmask,
 * and the changed bitmask is reshaped before it is passed to each nested call. The node gets the
 * measure policy from l.a and three values read through restartComposer.a before its children are
 * emitted. There are four keyed a(...) calls and four later g() calls, so edits should keep them
 * balanced. A lambda registered on the scope replays the resolved arguments.
 */
package unnamed

import androidx.compose.b.c.d_2
import androidx.compose.b.c.l
import androidx.compose.b.c.n
import androidx.compose.d.bj
import androidx.compose.d.br
import androidx.compose.d.cm
import androidx.compose.d.e_2
import androidx.compose.d.h
import androidx.compose.d.k
import androidx.compose.d.m
import androidx.compose.ui.b_2
import androidx.compose.ui.g_2
import androidx.compose.ui.j.g
import androidx.compose.ui.layout.x
import androidx.compose.ui.platform.ac

import io.intercom.android.sdk.m5.components.TemporaryExpectationsComponentKt
import io.intercom.android.sdk.views.holder.TeamPresenceState
import io.intercom.android.sdk.views.holder.TeamPresenceViewHolderKt

fun teammateSheetContent(
    modifier: g_2,
    teamPresenceState: TeamPresenceState,
    expectationText: String?,
    composer: k,
    changed: Int,
    defaults: Int
) {
    val modifier2: g_2
    val restartComposer = composer.b(1242986459)
    // Bit 1 of defaults replaces modifier with g_2. For example, defaults = 5 sets bits 1 and 4,
    // so modifier2 becomes g_2 and text becomes null.
    if ((defaults and 1) != 0) {
        modifier2 = g_2
    } else {
        modifier2 = modifier
    }
    val text = if ((defaults and 4) != 0) null else expectationText
    if (m.a()) {
        m.a(1242986459, changed, -1, "TeammateSheetContent (TeammateSheetContent.kt:14)")
    }
    val arrangement = d_2.a.a(g.d(16))
    // Keeps the 2, 4 and 8 bits of changed and adds 48, so changed = 6 gives 54.
    val columnChanged = (changed and 14) or 48
    val columnKey = -483455358
    restartComposer.a(columnKey)
    m.a(restartComposer, "CC(Column)P(2,3,1)77@3913L61,78@3979L133:Column.kt#2w3rfo")
    val horizontalAlignment = b_2.a.l()
    // With columnChanged = 54, policyChanged is 6, and the mask passed to l.a is (6 and 112) or (6
    // and 14) = 6.
    val policyChanged = columnChanged shr 3
    val measurePolicy = l.a(arrangement, horizontalAlignment, restartComposer, (policyChanged and 112) or (policyChanged and 14))
    // 54 shl 3 is 432, and 432 and 112 leaves layoutChanged = 48.
    val shiftedChanged = columnChanged shl 3
    val layoutChanged = shiftedChanged and 112
    restartComposer.a(-1323940314)
    m.a(restartComposer, "C(Layout)P(!1,2)74@2915L7,75@2970L7,76@3029L7,77@3041L460:Layout.kt#80mrfh")
    val densityLocal = ac.c()
    m.a(restartComposer, 2023513938, "C:CompositionLocal.kt#9igjgp")
    val density = restartComposer.a(densityLocal)
    m.a(restartComposer)
    val layoutDirectionLocal = ac.h()
    m.a(restartComposer, 2023513938, "C:CompositionLocal.kt#9igjgp")
    val layoutDirection = restartComposer.a(layoutDirectionLocal)
    m.a(restartComposer)
    val viewConfigurationLocal = ac.k()
    m.a(restartComposer, 2023513938, "C:CompositionLocal.kt#9igjgp")
    val viewConfiguration = restartComposer.a(viewConfigurationLocal)
    m.a(restartComposer)
    val constructor = androidx.compose.ui.e.g.a_5.a()
    val materialized = x.a(modifier2)
    // 48 shl 9 = 24576 shares no bits with 7168, so materializedChanged is 6 and the value given
    // to materialized.invoke, (6 shr 3) and 112, is 0.
    val materializedChanged = ((layoutChanged shl 9) and 7168) or 6
    if (restartComposer.a() !is e_2) {
        h.a()
    }
    restartComposer.o()
    // Only the b() branch passes constructor; otherwise p() is called without it.
    if (restartComposer.b()) {
        restartComposer.a(constructor)
    } else {
        restartComposer.p()
    }
    restartComposer.s()
    // measurePolicy, density, layoutDirection and viewConfiguration are each written through
    // updater with their own a_5 key, between s() and t().
    val updater = cm.c(restartComposer)
    cm.a(updater, measurePolicy, androidx.compose.ui.e.g.a_5.d())
    cm.a(updater, density, androidx.compose.ui.e.g.a_5.c())
    cm.a(updater, layoutDirection, androidx.compose.ui.e.g.a_5.e())
    cm.a(updater, viewConfiguration, androidx.compose.ui.e.g.a_5.f())
    restartComposer.t()
    materialized.invoke(br.d(br.c(restartComposer)), restartComposer, (materializedChanged shr 3) and 112)
    val columnContentKey = 2058660585
    restartComposer.a(columnContentKey)
    m.a(restartComposer, 276693704, "C79@4027L9:Column.kt#2w3rfo")
    val columnScope = n.a

    TeamPresenceViewHolderKt.TeamPresenceAvatars(null, teamPresenceState, restartComposer, 64, 1)
    restartComposer.a(1847737636)
    // Null text, whether passed in or forced by bit 4 of defaults, leaves only the avatars.
    if (text != null) {
        TemporaryExpectationsComponentKt.TemporaryExpectationsComponent(text, null, restartComposer, 0, 2)
    }
    restartComposer.g()
    m.a(restartComposer)
    restartComposer.g()
    restartComposer.q()
    restartComposer.g()
    restartComposer.g()
    if (m.a()) {
        m.b()
    }
    val scope = restartComposer.k()
    if (scope != null) {
        // Runs this content again with the resolved arguments when it recomposes
        scope.a { nextComposer: k, _: Int ->
            teammateSheetContent(modifier2, teamPresenceState, text, nextComposer, bj.a(changed or 1), defaults)
        }
    }
}
