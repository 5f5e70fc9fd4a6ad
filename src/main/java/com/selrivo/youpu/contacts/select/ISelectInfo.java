/*
 * Exposes the SelectInfo settings that an implementing screen carries.
 */
package com.selrivo.youpu.contacts.select;

public interface ISelectInfo
{
	SelectInfo getSelectInfo();
}
