/*
 * Base for script VM animation handlers that call methods on threads. Each keeps its ScriptVm
 * owner, and all share a static names table that cinitclone and clears reset to null.
 */
package app.script.vm;

import unnamed.Static;

public abstract class AnimationBase
{
	// fields
	protected ScriptVm owner;
	public static String[] names;

	public AnimationBase(ScriptVm scriptVm)
	{
		owner = scriptVm;
	}

	// methods

	public static int indexOfName(String name)
	{
		if(names != null)
		{
			// Each entry is upper-cased but the name is not, so only an upper-case name matches; a
			// null table or no match gives -1.
			for(int i = 0; i < names.length; i++)
				if(name.equals(names[i].toUpperCase()))
					return i;
		}

		return -1;
	}

	public abstract void callMethod(int thread, int methodIndex);

	static
	{
		Static.regClass(3);
		cinitclone();
	}

	public static void cinitclone()
	{
		names = null;
	}

	public static void clears()
    {
        names = null;
    }
}
