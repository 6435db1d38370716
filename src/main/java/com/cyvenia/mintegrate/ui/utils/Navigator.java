/*
 * Wraps FragmentManager transactions for replacing, removing and popping fragments in a container
 * view. Each replace variant commits with commitAllowingStateLoss and then calls
 * executePendingTransactions, so the change is applied before the method returns and still goes
 * through after the host has saved its state, though it can then be lost on restore. remove and
 * removeAndAddFragment use plain commit, which throws IllegalStateException once state has been
 * saved. Animations come from AnimationResources keyed by AnimationType and are set only on API
 * levels above 18; older devices get the default transition.
 */
package com.cyvenia.mintegrate.ui.utils;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class Navigator {
	/**
	 * Each constant selects the resources looked up through AnimationResources; overloads without
	 * an explicit type pass Default.
	 */
	public enum AnimationType {
		SlideUpStill,
		SlideDownStill,
		SlideLeftStill,
		SlideRightStill,
		SlideUpDown,
		SlideDownUp,
		SlideLeftRight,
		SlideRightLeft,
		Default;
	}
	
	/**
	 * With a back stack the pop animations are set as well, so going back is animated; without it
	 * only enter and exit are set. Custom animations apply only to operations added after them, so
	 * they must come before replace.
	 */
	public static void replaceFragment(
			final FragmentManager fragmentManager, 
			Fragment fragment, 
			final int resourceId, 
			final boolean addToBackStack,
			final AnimationType animationType) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (addToBackStack) {
			Navigator.setAnimationTypeWithPopback(ft, animationType);
			ft.addToBackStack(null);
		} else {
			Navigator.setAnimationType(ft, animationType);
		}
		ft.replace(resourceId, fragment);		
		ft.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * The enter type supplies the forward enter and exit animations, and the exit type supplies
	 * the enter and exit played when the entry is popped.
	 */
	public static void replaceFragmentWithPopback(
			final FragmentManager fragmentManager, 
			Fragment fragment, 
			final int resourceId, 
			final AnimationType enter,
			final AnimationType exit) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.addToBackStack(null);
		Navigator.setAnimationTypeWithPopback(ft, enter, exit);
		ft.replace(resourceId, fragment);		
		ft.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * Always uses Default animations; the back-stack entry has no name, so it can't be popped by
	 * name.
	 */
	public static void replaceFragment(
			final FragmentManager fragmentManager, 
			Fragment fragment, 
			final int resourceId, 
			final boolean addToBackStack) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (addToBackStack) {
			ft.addToBackStack(null);
		}		
		Navigator.setAnimationType(ft, AnimationType.Default);			
		ft.replace(resourceId, fragment);		
		ft.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * Sets no custom animations, so the default transition is used.
	 */
	public static void replaceFragmentWithPopback(
			final FragmentManager fragmentManager, 
			Fragment fragment, 
			final int resourceId) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.addToBackStack(null);		
		ft.replace(resourceId, fragment);		
		ft.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * No back-stack entry and no custom animation.
	 */
	public static void replaceFragmentWithStateLoss(
			final FragmentManager fragmentManager, 
			Fragment fragment, 
			final int resourceId) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(resourceId, fragment);		
		ft.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * The tag names both the back-stack entry and the fragment, so popBackStack can later pop back
	 * past it by name and the fragment can be found by tag.
	 */
	public static void replaceFragment(
			final FragmentManager fragmentManager, 
			Fragment fragment, 
			final int resourceId,
			final boolean addToBackStack,
			final String fragmentTag) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (addToBackStack) {
			ft.addToBackStack(fragmentTag);
		}
		Navigator.setAnimationType(ft, AnimationType.Default);	
		ft.replace(resourceId, fragment, fragmentTag);
		ft.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * Inclusive, so the named entry is popped along with everything above it; unlike the helpers
	 * here, the pop is queued, not executed before returning.
	 */
	public static void popBackStack(FragmentManager fm, String tag) {
		fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	public static void remove(FragmentManager fm, Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.commit();
		fm.executePendingTransactions();
	}
	
	/**
	 * Removal and addition share one transaction, so they happen together; the tag goes on the
	 * added fragment only, and any back-stack entry has no name.
	 */
	public static void removeAndAddFragment(
			FragmentManager fm, 
			Fragment removeFragment, 
			Fragment addFragment,
			int container,
			boolean addToBackStack,
			String tag) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(removeFragment);
		ft.add(container, addFragment, tag);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
		fm.executePendingTransactions();
	}
	
	/**
	 * Sets only enter and exit; pop animations stay unset.
	 */
	private static void setAnimationType(FragmentTransaction ft, AnimationType animationType) {
			if (Build.VERSION.SDK_INT > 18) {
				ft.setCustomAnimations(
						AnimationResources.getEnterAnimation(animationType), 
						AnimationResources.getExitAnimation(animationType));
			}
	}
	
	/**
	 * Fills all four animation slots from a single type.
	 */
	private static void setAnimationTypeWithPopback(FragmentTransaction ft, 
			AnimationType animationType) {
			if (Build.VERSION.SDK_INT > 18) {
				ft.setCustomAnimations(
						AnimationResources.getEnterAnimation(animationType), 
						AnimationResources.getExitAnimation(animationType),
						AnimationResources.getPopExitAnimation(animationType),
						AnimationResources.getPopEnterAnimation(animationType));
			}
	}
	
	/**
	 * Pop enter and pop exit come from the second type, read with the same enter and exit lookups
	 * as the first.
	 */
	private static void setAnimationTypeWithPopback(FragmentTransaction ft, 
			AnimationType animationType,
			AnimationType popAnimationType) {
			if (Build.VERSION.SDK_INT > 18) {
				ft.setCustomAnimations(
						AnimationResources.getEnterAnimation(animationType), 
						AnimationResources.getExitAnimation(animationType),
						AnimationResources.getEnterAnimation(popAnimationType),
						AnimationResources.getExitAnimation(popAnimationType));
			}
	}
}
