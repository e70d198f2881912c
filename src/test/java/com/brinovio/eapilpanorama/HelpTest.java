/*
 * Walks the help pages from the launcher's account tab to the help screen, the topic list, each
 * visible topic's questions and each visible question's answer. Questions are counted and answer
 * texts gathered in a set, so the final assertion holds only if every answer has text and no two
 * questions show the same answer.
 */
package com.brinovio.eapilpanorama;

import android.view.View;
import android.widget.TextView;

import com.brinovio.eapilpanorama.ui.EPActivityHelpContent;
import com.brinovio.eapilpanorama.ui.EPDeviceHelpActivity;
import com.brinovio.eapilpanorama.ui.EPHelpBaseActivity;
import com.brinovio.eapilpanorama.ui.EPHelpQuestActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static com.brinovio.eapilpanorama.Flow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The help pages, from the account tab down to every answer they offer.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Row ids that both the topic screen and the question screen use. Rows that a page leaves
     * unused are hidden and skipped.
     */
    private static final int[] ROWS = {R.id.epl_help_first, R.id.epl_help_second, R.id.epl_help_third,
            R.id.epl_help_fourth, R.id.epl_help_fifth, R.id.epl_help_sixth, R.id.epl_help_sevth,
            R.id.epl_help_eighth, R.id.epl_help_nineth};

    @Test
    public void everyHelpQuestionOpensItsOwnAnswer() {
        EPMainActivity main = Flow.start();
        main.findViewById(R.id.ep_lr_account).performClick();
        main.findViewById(R.id.epl_help).performClick();
        EPDeviceHelpActivity help = next(main, EPDeviceHelpActivity.class);
        help.findViewById(R.id.ep_lr_panoc_help).performClick();
        EPHelpBaseActivity topics = next(help, EPHelpBaseActivity.class);

        Set<String> answers = new HashSet<>();
        int questions = 0;
        for (int topic : ROWS) {
            // A hidden topic row has no topic behind it, so it is neither clicked nor counted.
            if (topics.findViewById(topic).getVisibility() != View.VISIBLE) {
                continue;
            }
            topics.findViewById(topic).performClick();
            // Each topic opens its own question screen from the topic list; next consumes that
            // start, so the topic list's next start is read fresh.
            EPHelpQuestActivity quest = next(topics, EPHelpQuestActivity.class);
            for (int row : ROWS) {
                if (quest.findViewById(row).getVisibility() != View.VISIBLE) {
                    continue;
                }
                // Counted only for visible rows, the same rows whose answers go into the set.
                questions++;
                quest.findViewById(row).performClick();
                EPActivityHelpContent content = next(quest, EPActivityHelpContent.class);
                String answer = ((TextView) content.findViewById(R.id.ep_tx_help_content)).getText().toString();
                assertFalse(answer.isEmpty());
                answers.add(answer);
            }
        }
        // With 20 visible questions, the set must hold 20 answers; one repeated answer leaves 19
        // and fails the test.
        assertEquals(questions, answers.size());
    }
}
