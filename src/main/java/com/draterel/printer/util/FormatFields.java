package com.draterel.printer.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;

/**
 * A POJO holding twelve text fields, serialized as JSON by {@link #toString()}.
 */
public class FormatFields
{
	private String text1;

	private String text2;

	private String text3;

	private String text4;

	private String text5;
	
	private String text6;

	private String text7;

	private String text8;
	
	private String text9;

	private String text10;

	private String text11;

	private String text12;

	/**
	 * @return the text1
	 */
	public String getText1() 
	{
		return text1;
	}


	/**
	 * @param value text1 to set
	 */
	public void setText1(String value) 
	{
		this.text1 = value;
	}


	/**
	 * @return the text2
	 */
	public String getText2()
	{
		return text2;
	}

	/**
	 * @param value text2 to set
	 */
	public void setText2(String value) 
	{
		this.text2 = value;
	}

	/**
	 * @return the text3
	 */
	public String getText3() 
	{
		return text3;
	}


	/**
	 * @param value text3 to set
	 */
	public void setText3(String value) 
	{
		this.text3 = value;
	}


	/**
	 * @return the text4
	 */
	public String getText4() 
	{
		return text4;
	}


	/**
	 * @param value text4 to set
	 */
	public void setText4(String value) 
	{
		text4 = value;
	}


	/**
	 * @return the text5
	 */
	public String getText5() 
	{
		return text5;
	}


	/**
	 * @param value text5 to set
	 */
	public void setText5(String value) 
	{
		this.text5 = value;
	}
	
	/**
	 * @return the text6
	 */
	public String getText6() 
	{
		return text6;
	}
	public void setText6(String value) 
	{
		this.text6 = value;
	}

	/**
	 * @return the text7
	 */
	public String getText7() 
	{
		return text7;
	}
	/**
	 * @param value text7 to set
	 */
	public void setText7(String value) 
	{
		this.text7 = value;
	}
	
	/**
	 * @return the text10
	 */
	public String getText10() 
	{
		return text10;
	}
	/**
	 * @param value text10 to set
	 */
	public void setText10(String value) 
	{
		this.text10 = value;
	}

	/**
	 * @return the text8
	 */
	public String getText8() 
	{
		return text8;
	}
	/**
	 * @param value text8 to set
	 */
	public void setText8(String value) 
	{
		this.text8 = value;
	}
	
	/**
	 * @return the text11
	 */
	public String getText11() 
	{
		return text11;
	}
	/**
	 * @param value text11 to set
	 */
	public void setText11(String value) 
	{
		this.text11 = value;
	}
	
	/**
	 * @return the text9
	 */
	public String getText9() 
	{
		return text9;
	}
	/**
	 * @param value text9 to set
	 */
	public void setText9(String value) 
	{
		this.text9 = value;
	}
	
	/**
	 * @return the text12
	 */
	public String getText12() 
	{
		return text12;
	}
	/**
	 * @param value text12 to set
	 */
	public void setText12(String value) 
	{
		this.text12 = value;
	}
	
	/**
	 * Serializes the fields directly, with getters, setters and creators hidden, so the JSON names
	 * follow the field names text1 to text12.
	 */
	@Override
	public String toString() 
	{
		String output = null;
		
		ObjectMapper om = new ObjectMapper();
		VisibilityChecker<?> vc = om.getSerializationConfig().getDefaultVisibilityChecker();
		// If a getter is renamed, the JSON output stays the same; if a field is renamed, the JSON
		// key changes with it.
		om.setVisibilityChecker(vc.withFieldVisibility(Visibility.ANY).withGetterVisibility(Visibility.NONE)
				.withSetterVisibility(Visibility.NONE).withCreatorVisibility(Visibility.NONE).withIsGetterVisibility(Visibility.NONE));
		
		try 
		{
			// Serialization is pinned to the runtime class, so fields added in a subclass are
			// included.
			ObjectWriter ow = om.writerWithType(this.getClass());
			output = ow.writeValueAsString(this);
		} 
		catch (JsonProcessingException e) 
		{
		}
		catch (NullPointerException e)
		{
		}
		// On a serialization failure this returns null instead of throwing.
		return output;
	}
}
