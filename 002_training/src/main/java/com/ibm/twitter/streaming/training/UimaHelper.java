/*
 * Works with UIMA PEAR packages. Each entry point first installs the PEAR into a new directory
 * under tmpDir: createAnalysisEngine builds a runnable engine, while getAvailableFeatures and
 * getAnnotationTypes build only an empty CAS to list its type system. After a CAS has been
 * processed, getAnnotations turns the annotations of the requested types into OutputAnnotation
 * lists of name and value pairs, skipping types whose names start with a prefix in
 * defaultCleanupAnnotationTypes.
 */
package com.ibm.twitter.streaming.training;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.pear.tools.InstallationDescriptor;
import org.apache.uima.pear.tools.PackageBrowser;
import org.apache.uima.pear.tools.PackageInstaller;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;

class UimaHelper {

	public static final char NAMESPACE_SEPARATOR = '.';
    public static final char FEATURE_SEPARATOR = ':';
    /**
     * Prefixes checkType rejects, matched with startsWith: uima.tcas.Annotation matches uima. and
     * yields nothing, and any type name beginning with String is rejected too.
     */
    private static final List<String> defaultCleanupAnnotationTypes = Arrays.asList("uima.", "com.ibm.dlt.", "com.ibm.lw.marker.", "String", "com.ibm.langware.reserved.");

	/**
	 * Installs with verification on, parses the component descriptor path the installer reports
	 * and instantiates the engine; checked exceptions go to the caller, which UIMAProcessor turns
	 * into null.
	 */
	static AnalysisEngine createAnalysisEngine(String pearFileLocation, File tmpDir)
	throws IOException, InvalidXMLException, ResourceInitializationException, InstantiationException, ClassNotFoundException, IllegalAccessException {
		PackageBrowser packageBrowser = installPear(pearFileLocation, tmpDir, true);
		// Get AE descriptor from installed PEAR
		String componentPearDescPath = packageBrowser.getComponentPearDescPath();
		XMLInputSource in = null;
		try {
			in = new XMLInputSource(componentPearDescPath);
			ResourceSpecifier aeDescription = UIMAFramework.getXMLParser().parseResourceSpecifier(in);
			// AE instantiation
			return UIMAFramework.produceAnalysisEngine(aeDescription);
		} finally {
			if (null != in) {
				in.close();
			}
		}
    }

	/**
	 * Keeps one inner list per requested type, in request order, leaving out types that yield
	 * nothing; for three types where the second has no annotations, the result holds two lists,
	 * for the first and third.
	 */
	public static List<List<OutputAnnotation>> getAnnotations(CAS cas, List<OutputAnnotationType> annotationTypes) {
		List<List<OutputAnnotation>> result = new ArrayList<List<OutputAnnotation>>();
		for (OutputAnnotationType annotationType : annotationTypes) {
			List<OutputAnnotation> annotationValues = getAnnotationValues(cas, annotationType);
			if (!annotationValues.isEmpty()) {
			    result.add(annotationValues);
			}
		}
		return result;
	}
	
	private static boolean checkType(String type) {
		if (type != null) {
			for  (String disType : defaultCleanupAnnotationTypes) {
				if (type.startsWith(disType)) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

    /**
     * Builds one OutputAnnotation per annotation of the named type in the CAS annotation index,
     * holding a pair for each non-empty value of each requested feature. The type name must exist
     * in the CAS type system. Excluded types return an empty list, which getAnnotations drops.
     */
    private static List<OutputAnnotation> getAnnotationValues(CAS cas, OutputAnnotationType annotationType) {
    	List<OutputAnnotation> result = new ArrayList<OutputAnnotation>();
    	Type type = cas.getTypeSystem().getType(annotationType.getTypeName());

		if ( checkType(type.getName()) ) {
			for (AnnotationFS annotation : cas.getAnnotationIndex(type)) {
				List<Pair> features = new ArrayList<Pair>();

			    for (String outputFeature : annotationType.getFeatures()) {
			    	// When the type has no feature with this base name the lookup yields null, and
			    	// getFeatureValues then returns the covered text of the whole annotation.
			    	List<String> values = getFeatureValues(annotation, type.getFeatureByBaseName(outputFeature), cas.getTypeSystem());
			        for (String value : values) {
			            if (!value.isEmpty()) {
			            	String name;
			            	// A null feature name keeps the bare type name; otherwise type and
			            	// feature are joined by FEATURE_SEPARATOR, so x.Sentiment and topic
			            	// give x.Sentiment:topic.
			            	if (outputFeature == null) {
			            		name = annotationType.getTypeName();
			            	} else {
			            		name = annotationType.getTypeName() + FEATURE_SEPARATOR + outputFeature;
			            	}
			                features.add(new Pair(name, value));
			            }
			        }
			    }

			    // Added even when no feature produced a value, so each annotation in the index
			    // yields one entry.
			    result.add(new OutputAnnotation(annotationType.getTypeName(), features));
			}
    	}

    	return result;
    }

  /**
   * Turns one feature of one annotation into zero or more strings by the feature's range: string,
   * other primitive, referenced annotation (its covered text), array (covered text of each
   * annotation element) or non-empty list node. A null feature stands for the annotation itself.
   * Null values are never added, and a reference of any other kind yields an empty list.
   */
  private static List<String> getFeatureValues(AnnotationFS annotation, Feature feature, TypeSystem typeSystem) {
    List<String> values = new ArrayList<String>();

    if (feature != null) {
      // String ranges, subtypes included, are tested first so they are read with getStringValue.
      if (typeSystem.subsumes(typeSystem.getType(CAS.TYPE_NAME_STRING), feature.getRange())) {
        // single value string feature
        String value = annotation.getStringValue(feature);
        if (value != null) {
          values.add(value);
        }
      } else if (feature.getRange().isPrimitive()) {
        // single value primitive feature
          String value = annotation.getFeatureValueAsString(feature);
          if (value != null) {
            values.add(value);
          }
      } else {
        FeatureStructure featureValue = annotation.getFeatureValue(feature);
        if (featureValue != null && featureValue instanceof AnnotationFS) {
            // single value annotation feature
        	String value = ((AnnotationFS)featureValue).getCoveredText();
        	if (value != null) {
        		values.add(value);
        	}
        } else if (featureValue != null && featureValue instanceof ArrayFS) {
            // feature structure array: covered text of each annotation element
        	ArrayFS array = (ArrayFS)featureValue;
        	if (array.size()>0) {
        		for (int i=0; i<array.size(); i++) {
        			FeatureStructure fs = array.get(i);
        			// Null or non-annotation elements are skipped, so an array of three with one
        			// null gives at most two values.
        			if (fs != null && fs instanceof AnnotationFS) {
        				String value = ((AnnotationFS)fs).getCoveredText();
        				if (value != null) {
        					values.add(value);
        				}
        			}
        		}
        		return values;
        	}
        } else if (featureValue != null &&
                   typeSystem.subsumes(typeSystem.getType("uima.cas.NonEmptyFSList"), featureValue.getType()) &&
                   featureValue.getType().getFeatures().size() > 0) {
          // non-empty FS list: value of its first feature if primitive
          Feature first = featureValue.getType().getFeatures().get(0);
          if (first != null && first.getRange().isPrimitive()) {
            String value = featureValue.getFeatureValueAsString(first);
            if (value != null) {
              values.add(value);
            }
          }
        }
      }
    } else {
      // entire annotation
      String value = annotation.getCoveredText();
      if (value != null) {
        values.add(value);
      }
    }

    return values;
  }

	/**
	 * Install the PEAR for the component descriptor.
	 * @param component
	 * 	File path name for the PEAR.
	 * @param tempDirectory
	 * 	Temp directory for expanding the PEAR file.
	 * @param verify
	 * 	Whether the installed package is verified.
	 * @return PackageBrowser
	 * @throws IOException
	 */
	private static PackageBrowser installPear(String component, File tempDirectory, boolean verify)
	throws IOException {
		// Gets a unique name by creating a temp file, deleting it and making a directory with that
		// name; if either step fails the install stops with IllegalStateException. This method
		// never removes the directory.
		File installDir = null;
		File pearFile = new File(component);
		File tempFile = File.createTempFile("peardir", ".tmp", tempDirectory);
		if (tempFile.delete() && tempFile.mkdir()) {
			installDir = tempFile;
		}
		if (installDir == null) {
			throw new IllegalStateException("cannot create temporary PEAR installation directory");
		}
		return PackageInstaller.installPackage(installDir, pearFile, verify);
	}

	/**
	 * Returns each type name followed directly by one type:feature entry per feature, for example
	 * a.Sentiment, then a.Sentiment:begin; each call installs the PEAR again.
	 */
	static List<String> getAvailableFeatures(String pearLocation, File tmpDir)
	throws IOException, ResourceInitializationException, InvalidXMLException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		List<String> result = new ArrayList<String>();
		CAS cas = createCas(pearLocation, tmpDir);
		Iterator<Type> typeIterator = cas.getTypeSystem().getTypeIterator();
		while (typeIterator.hasNext()) {
			Type type = typeIterator.next();
			String typeName = type.getName();
			result.add(typeName);
			for (Feature feature : type.getFeatures()) {
				String featureName = feature.getShortName();
				result.add(typeName + FEATURE_SEPARATOR + featureName);
			}
		}
		return result;
	}

	/**
	 * One OutputAnnotationType per type with all its feature short names, including types
	 * checkType later rejects.
	 */
	static List<OutputAnnotationType> getAnnotationTypes(String pearLocation, File tmpDir)
	throws IOException, ResourceInitializationException, InvalidXMLException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		List<OutputAnnotationType> result = new ArrayList<OutputAnnotationType>();
		CAS cas = createCas(pearLocation, tmpDir);
    	Iterator<Type> typeIterator = cas.getTypeSystem().getTypeIterator();
	    while (typeIterator.hasNext()) {
	        Type annoType = typeIterator.next();
	        String annoTypeName = annoType.getName();
	        List<String> annoFeatures = new ArrayList<String>();
	        for (Feature feature : annoType.getFeatures()) {
	            annoFeatures.add(feature.getShortName());
	        }
	        result.add(new OutputAnnotationType(annoTypeName, annoFeatures));
	    }
	    return result;
	}

	/**
	 * Reads the main component descriptor named in the installation descriptor and builds a CAS
	 * from the parsed description alone, without instantiating an engine.
	 */
	private static CAS createCas(String pearLocation, File tmpDir)
	throws IOException, InvalidXMLException, ResourceInitializationException, ClassNotFoundException, IllegalAccessException, InstantiationException {
    	PackageBrowser packageBrowser = installPear(pearLocation, tmpDir, false);
    	InstallationDescriptor installationDescriptor = packageBrowser.getInstallationDescriptor();
    	String mainComponentDesc = installationDescriptor.getMainComponentDesc();
	    XMLInputSource in = null;
	    try {
	        in = new XMLInputSource(mainComponentDesc);
	        AnalysisEngineDescription aeDescription = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(in);
	        return CasCreationUtils.createCas(aeDescription);
	    } finally {
	        if (null != in) {
	            in.close();
			}
        }
	}
}
