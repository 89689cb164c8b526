/*
 * Renders one line of text for a participant-related value, and the id given at construction
 * chooses how the stored object is read. Id 0 shows a class title. Id 1 shows a bib-and-name
 * entry, using a different color when the participant is already bound. Any other id treats the
 * stored object as a callback, invokes it with null, and shows the returned string in the
 * secondary color.
 */
package app.camera;

import F.l1_2;

import app.theme.AppColors;

import io.telvalor.field.data.api.ParticipantClassResponse;
import io.telvalor.field.data.api.ParticipantInfo;

public final class ParticipantTextContent implements R2.e_2 {
    public final int $r8$classId;
    public final Object $participant;

    public ParticipantTextContent(int classId, Object participant) {
        this.$r8$classId = classId;
        this.$participant = participant;
    }

    @Override
    public final Object k(Object composerObj, Object changed) {
        switch (this.$r8$classId) {
            case 0:
                I.q_2 composer = (I.q_2) composerObj;
                // As in the other cases, composer.U() runs in place of the text only when the two
                // low flag bits equal 2 and composer.F() is true.
                if ((((Number) changed).intValue() & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    l1_2.b(((ParticipantClassResponse) this.$participant).title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                }
                return E2.z_2.a;
            case 1:
                I.q_2 composer2 = (I.q_2) composerObj;
                if ((((Number) changed).intValue() & 3) == 2 && composer2.F()) {
                    composer2.U();
                } else {
                    ParticipantInfo participantInfo = (ParticipantInfo) this.$participant;
                    // A bound participant with bib 7 and name Ana reads "#7 Ana (taken)"; if
                    // unbound, the same participant reads "#7 Ana".
                    String label = participantInfo.isBound ? "#" + participantInfo.bib + " " + participantInfo.name + " (taken)" : "#" + participantInfo.bib + " " + participantInfo.name;
                    long color;
                    if (participantInfo.isBound) {
                        composer2.Z(-1140708175);
                        // Bound entries pass 0.5 and field s of the value returned by
                        // composer.l(F.H_2.a) through b0.t_2.b, while unbound entries use field q
                        // as it is.
                        color = b0.t_2.b(0.5F, ((F.F_2) composer2.l(F.H_2.a)).s);
                        composer2.r(false);
                    } else {
                        composer2.Z(-1140705304);
                        color = ((F.F_2) composer2.l(F.H_2.a)).q;
                        composer2.r(false);
                    }
                    l1_2.b(label, null, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer2, 0, 0, 131066);
                }
                return E2.z_2.a;
            default:
                I.q_2 composer3 = (I.q_2) composerObj;
                if ((((Number) changed).intValue() & 3) == 2 && composer3.F()) {
                    composer3.U();
                } else {
                    // The stored object must be an R2.c_2 here, and its result is cast to String,
                    // so a non-String return fails at runtime.
                    l1_2.b((String) ((R2.c_2) this.$participant).invoke(null), null, AppColors.secondary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer3, 384, 0, 131066);
                }
                return E2.z_2.a;
        }
    }
}
