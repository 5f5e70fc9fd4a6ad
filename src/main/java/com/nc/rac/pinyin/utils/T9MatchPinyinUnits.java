/*
 * Checks whether a string of T9 keypad digits can be matched, in order, against the digit codes of
 * a list of pinyin units, and if so collects the matching characters of the source string.
 * matchPinyinUnits tries each unit in turn as the starting point and hands off to the recursive
 * findPinyinUnits. That method consumes digits from the front of a shared buffer and appends the
 * matched characters to a second shared buffer. It backtracks by putting both buffers back
 * whenever a branch fails. Each unit offers alternative base units, tried by index, and each base
 * unit carries a digit code and a start position in the source string.
 */
package com.nc.rac.pinyin.utils;

import com.nc.rac.pinyin.model.PinyinBaseUnit;
import com.nc.rac.pinyin.model.PinyinUnit;

import java.util.List;

public class T9MatchPinyinUnits {	
	/**********************************************************************
	* 函数名称： matchPinyinUnits()
	*    
	* 功能： 判断数字串能否依次与拼音元素对应的数字串匹配
	*    
	* 参数：pinyinUnits------拼音元素列表
	*       pinyin ----------拼音元素所对应的原始字符串
	*       digits ----------待匹配的数字串
	*       matchedPinyin---- 匹配成功时，存放原始字符串中与数字串对应的字符
	*    
	* 返回值 : 数字串是否能匹配成功
	**********************************************************************/	
    static public boolean matchPinyinUnits( List<PinyinUnit> pinyinUnits, String pinyin, String digits, StringBuffer matchedPinyin)
    {
    	// pinyin is not checked here; a null pinyin makes every findPinyinUnits call return false.
    	if( pinyinUnits == null || digits == null || matchedPinyin == null ) //判断参数合法性
    	{
    		return false;
    	}
    	
		StringBuffer restPinyin = new StringBuffer();
		restPinyin.delete(0, restPinyin.length());
    	
    	matchedPinyin.delete( 0, matchedPinyin.length() );
    	
        // Each index is a possible starting unit, so a match may begin at any word and not only
        // the first, e.g. digits for the second word alone can still match.
        int nPinyinUnitSize = pinyinUnits.size();    // 字符串中拼音元素的个数				
        StringBuffer restPinyinTemp = new StringBuffer();       
        
        //遍历拼音元素，用拼音缩写做种子进行尝试查找
        for ( int i = 0; i < nPinyinUnitSize; i ++)
        {        	
			// Every starting unit begins from the full digit string and an empty match, so a
			// failed earlier start leaves nothing behind.
			matchedPinyin.delete( 0, matchedPinyin.length() );
        	restPinyinTemp.delete(0, restPinyinTemp.length());
			restPinyinTemp.append( digits );
			
			if( true == findPinyinUnits( pinyinUnits, i, 0, pinyin, restPinyinTemp, matchedPinyin ) )
			{
				return true;
			}
        }        	    	
    	
		return false;
    }
    
    /**
     * Returns true once restPinyin is empty, having removed the consumed digits from restPinyin
     * and appended the matched characters to matchedPinyin. On a false return each branch has
     * undone its own edits, so the caller sees both buffers as they were. nUnitIndex selects the
     * unit and nBaseIndex selects the alternative base unit inside it.
     */
    static private boolean findPinyinUnits( List<PinyinUnit> pinyinUnits, int nUnitIndex, int nBaseIndex, String pinyin, StringBuffer restPinyin, StringBuffer matchedPinyin )
    {    	
    	if( pinyinUnits == null || pinyin == null || restPinyin == null || matchedPinyin == null )
    	{
    		return false;
    	}
    	
    	String strRestPinyin = restPinyin.toString();
    	int nLenRestPinyin = strRestPinyin.length();
    	// The empty remainder is the success base case, checked before the unit bounds so that
    	// consuming the last unit exactly still succeeds.
    	if( strRestPinyin.length() <= 0 )  //表示找到解了
    	{
    		return true;
    	}  
    	
    	if( nUnitIndex >= pinyinUnits.size() ) //剩余数字串未匹配完，但已没有可用的拼音元素
    	{
    		return false;
    	}
    	
		    	
		PinyinUnit pinyinUnit = pinyinUnits.get(nUnitIndex);

		//判断是否需要继续处理
		if( nBaseIndex >= pinyinUnit.getPinyinBaseUnitIndex().size() )
		{
			return false;
		}		       
		
		PinyinBaseUnit pinyinBaseUnit = pinyinUnit.getPinyinBaseUnitIndex().get(nBaseIndex);
													
		// For this kind of unit, the first digit of the code alone can match, as an initial,
		// consuming one digit and one character at the unit's start position. For example, code
		// "94" and remainder "9x" consumes "9" and recurses on "x".
		if( true == pinyinUnit.isPinyin() )
		{		
			if( true == strRestPinyin.startsWith(String.valueOf(pinyinBaseUnit.getNumber().charAt(0))) )
			{				
				restPinyin.delete( 0, 1 );
				matchedPinyin.append( pinyin.charAt( pinyinUnit.getStartPosition() ) );

				if( true == findPinyinUnits( pinyinUnits, nUnitIndex + 1, 0, pinyin, restPinyin, matchedPinyin) )
				{					
					return true;
				}
			
				// Puts the digit and the character back so the longer matches below see the
				// original remainder.
				restPinyin.insert( 0, pinyinBaseUnit.getNumber().charAt(0) );
				matchedPinyin.deleteCharAt( matchedPinyin.length() - 1 );				
			}
			
			//如果拼音数字串以剩余的数字串开头,则直接返回成功
			if( true == pinyinBaseUnit.getNumber().startsWith( strRestPinyin ) )
			{
				matchedPinyin.append( pinyin.charAt( pinyinUnit.getStartPosition() ) );
				restPinyin.delete( 0, restPinyin.length() );			
				return true;
			}
			else if( true == strRestPinyin.startsWith( pinyinBaseUnit.getNumber() ) )
			{
				restPinyin.delete( 0, pinyinBaseUnit.getNumber().length() );
				matchedPinyin.append( pinyin.charAt( pinyinUnit.getStartPosition() ) );
				
				if( true == findPinyinUnits( pinyinUnits, nUnitIndex + 1, 0, pinyin, restPinyin, matchedPinyin ) )
				{
					return true;
				}
				else
				{
					restPinyin.insert( 0, pinyinBaseUnit.getNumber() );
					matchedPinyin.deleteCharAt( matchedPinyin.length() - 1 );
				}
			}			
			else
			{
				//不用当前拼音元素，直接比下一个拼音元素									
				if( true == findPinyinUnits( pinyinUnits, nUnitIndex, nBaseIndex + 1, pinyin, restPinyin, matchedPinyin ) )
				{
					return true;
				}
			}
							
		}
		else //拼音不是字母缩写
		{			
			// Here the match appends one source character per digit, starting at the unit's start
			// position. For example, start 3, code "946" and remainder "94" append substring(3,
			// 5).
			if( true == pinyinBaseUnit.getNumber().startsWith( strRestPinyin ) )
			{				
				matchedPinyin.append( pinyin.substring( pinyinUnit.getStartPosition(), pinyinUnit.getStartPosition() + nLenRestPinyin ) );				
				restPinyin.delete( 0, restPinyin.length() );				
				return true;
			}
			else if( true == strRestPinyin.startsWith( pinyinBaseUnit.getNumber() ) )
			{
				restPinyin.delete( 0, pinyinBaseUnit.getNumber().length() );
				matchedPinyin.append( pinyin.substring( pinyinUnit.getStartPosition(), pinyinUnit.getStartPosition() + pinyinBaseUnit.getNumber().length() ) );
				
				if( true == findPinyinUnits( pinyinUnits, nUnitIndex + 1, 0, pinyin, restPinyin, matchedPinyin ) )
				{ 
					return true;
				}
				else
				{
					restPinyin.insert( 0, pinyinBaseUnit.getNumber() );
					matchedPinyin.delete( matchedPinyin.length() - pinyinBaseUnit.getNumber().length(), matchedPinyin.length() );					
				}
			}
			else
			{
				// Only while nothing is matched yet, i.e. for the first unit of a match, may the
				// digits start inside the unit instead of at its beginning.
				if( matchedPinyin.length() <= 0 ) //如果是第一个拼音，则可以打几个数字进行定位
				{
					if( true == pinyinBaseUnit.getNumber().contains( strRestPinyin ) )
					{
						// Example: code "946" and remainder "46" give nPos 1, so the two
						// characters from start+1 are appended.
						int nPos = pinyinBaseUnit.getNumber().indexOf( strRestPinyin );						
						matchedPinyin.append( pinyin.substring( pinyinUnit.getStartPosition() + nPos, nPos + pinyinUnit.getStartPosition() + nLenRestPinyin ) );
						restPinyin.delete( 0, restPinyin.length() );
						return true;
					}
					else
					{
						//如果第一个拼音没有匹配上，则尝试把第一个拼音后面的拼音拼上去匹配一次
						String strCurSearch = "";
						int nNumberSize = pinyinBaseUnit.getNumber().length();
						// Tries each suffix of the code as the start of the remainder, e.g. code
						// "946" with remainder "4623": "946" fails, "46" matches, and "23" goes on
						// to the next unit.
						for( int nIndexOfNumber = 0; nIndexOfNumber < nNumberSize; nIndexOfNumber ++ )
						{
							strCurSearch = pinyinBaseUnit.getNumber().substring( nIndexOfNumber );						
							if( true == strRestPinyin.startsWith( strCurSearch ) )
							{
								restPinyin.delete( 0, strCurSearch.length() );
								matchedPinyin.append( pinyin.substring( pinyinUnit.getStartPosition() + nIndexOfNumber, pinyinUnit.getStartPosition() + nIndexOfNumber + strCurSearch.length() ) );
								if( true == findPinyinUnits( pinyinUnits, nUnitIndex + 1, 0, pinyin, restPinyin, matchedPinyin ) )
								{ 
									return true;
								}
								else
								{
									restPinyin.insert( 0, pinyinBaseUnit.getNumber().substring( nIndexOfNumber ) );
									matchedPinyin.delete( matchedPinyin.length() - strCurSearch.length( ), matchedPinyin.length() );		
								}
							}
						}
						
						//如果拼音里面的任意拼音组合都无法实施匹配，则直接跳过当前拼音元素
						if( true == findPinyinUnits( pinyinUnits, nUnitIndex, nBaseIndex + 1, pinyin, restPinyin, matchedPinyin ) )
						{
							return true;
						}						
					}
				}
				else //如果不是第一个拼音，则只能使用拼音串缩写进行匹配
				{
					//如果不是第一个拼音，则必须把当前拼音的拼音缩写打完才能进行下一个步骤
					if( true == findPinyinUnits( pinyinUnits, nUnitIndex, nBaseIndex + 1, pinyin, restPinyin, matchedPinyin ) )
					{
						return true;
					}
				}
			}
		}		
    	
    	return false;
    }
}
