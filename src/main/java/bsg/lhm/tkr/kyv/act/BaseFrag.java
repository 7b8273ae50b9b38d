package bsg.lhm.tkr.kyv.act;

import android.app.Fragment;

/**
 * Common base of the main screen's tab frames.
 */
public class BaseFrag extends Fragment {
}
