/*
 * Empty BaseActivity subclass with no behavior of its own.
 */
package com.sylato;

import com.sylato.base.BaseActivity;

public class KannSkyShareUserActivity extends BaseActivity{
}
