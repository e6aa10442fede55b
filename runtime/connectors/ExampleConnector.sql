-- The example connector ExampleConn of the README and the business object spec Customer that it
-- handles, for a repository whose tables the server has created at its first boot.
insert into CxReposConnector (connectorName) values ('ExampleConn');
insert into CxReposConnProperty (connectorName, propName, propValue, propType) values ('ExampleConn', 'DeliveryTransport', 'IDL', 5);
insert into CxReposConnProperty (connectorName, propName, propValue, propType) values ('ExampleConn', 'SupportedBusObjNames', 'Customer', 5);
insert into CxReposConnProperty (connectorName, propName, propValue, propType) values ('ExampleConn', 'OADAutoRestartAgent', 'false', 5);
insert into CxReposConnProperty (connectorName, propName, propValue, propType) values ('ExampleConn', 'PollFrequency', '2000', 5);
insert into CxReposConnProperty (connectorName, propName, propValue, propType) values ('ExampleConn', 'ExampleEvents', '3', 5);
insert into CxReposConnProperty (connectorName, propName, propValue, propType) values ('ExampleConn', 'RestartRetryCount', '3', 5);
insert into CxReposConnProperty (connectorName, propName, propValue, propType) values ('ExampleConn', 'RestartRetryInterval', '1', 5);
insert into CxReposBOSpec (specName, version, appText) values ('Customer', '1.0.0', 'cust');
insert into CxReposBOAttr (specName, position, attrName, typeName, cardinality, isKey, isForeignKey) values ('Customer', 0, 'CustomerId', 'String', '1', 1, 0);
insert into CxReposBOAttr (specName, position, attrName, typeName, cardinality, isKey, isForeignKey) values ('Customer', 1, 'ExampleText', 'String', '1', 0, 0);
insert into CxReposBOAttr (specName, position, attrName, typeName, cardinality, isKey, isForeignKey) values ('Customer', 2, 'ObjectEventId', 'String', '1', 0, 0);
insert into CxReposBOVerb (specName, verb) values ('Customer', 'Create');
insert into CxReposBOVerb (specName, verb) values ('Customer', 'Retrieve');
