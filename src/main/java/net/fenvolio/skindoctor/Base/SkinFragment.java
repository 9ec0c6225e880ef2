/*
 * Empty base fragment with no members, adding nothing to the AndroidX Fragment it extends.
 */
package net.fenvolio.skindoctor.Base;

import androidx.fragment.app.Fragment;

public class SkinFragment extends Fragment
{
}
