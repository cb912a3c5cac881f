package org.solnolix.powder.profile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.solnolix.core.base.BaseFactory;

/**
 * <p>Factory to manage the size/strain models classes.</p>
 * @see BaseFactory
 */
public class SizeStrainModelFactory implements BaseFactory<SizeStrainModel>{
	
	/**
	 * The map is static, so every factory instance shares it. The LinkedHashMap keeps models in
	 * the order they are put.
	 */
	private static Map<String,Supplier<SizeStrainModel>> elements = new LinkedHashMap<>();
	private static SizeStrainModelFactory factory = null;

	/**
	 * Each construction puts the same two keys again, replacing the earlier suppliers.
	 */
	public SizeStrainModelFactory(){
        elements.put(SizeStrainModelNone.SIZE_STRAIN_NONE,SizeStrainModelNone::new);
        elements.put(SizeStrainModelLorentzGaussIsotropic.SIZE_STRAIN_LG_ISO,SizeStrainModelLorentzGaussIsotropic::new);
        		
	}

	
	/**
	 * Returns the shared SizeStrainModelFactory, creating it on first use. 
	 * @return the factory instance
	 */
	public static SizeStrainModelFactory getInstance(){

		if(factory == null){
			factory = new SizeStrainModelFactory();
		}
		return factory;
	}
	
	/**
	 * Map of all available size/strain models
	 */
	public Map<String,Supplier<SizeStrainModel>> getElementMap(){
		// This returns the shared static map itself, so changes made through it affect every
		// caller.
		return elements;
	}


	@Override
	public String getBaseClassID() {
		return SizeStrainModel.SIZE_STRAIN_TYPE;
	}


	@Override
	public String getBaseClassName() {
		return SizeStrainModel.SIZE_STRAIN;
	}

}
